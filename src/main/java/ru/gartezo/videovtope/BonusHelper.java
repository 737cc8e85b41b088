/*
 * Helpers for the bonus and payment flow. addBonus sends an encrypted addBonus request through
 * ServerRequest and, on success, writes the new balance to MainActivity's shared field. The other
 * two helpers open a payment page in the browser and shorten text.
 */
package ru.gartezo.videovtope;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BonusHelper {
    private static final String TAG = "BonusHelper";

    /** Has the server credit the bonus of this type; its new balance goes into MainActivity.gbalance. */
    public static void addBonus(int type, final Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("v", Application.API);
            obj.put("typ", "addBonus");
            // Needs a signed-in user. Without one this line throws, the outer catch only logs it,
            // and nothing is sent.
            obj.put("user_id", Application.mFirebaseUser.getUid());
            obj.put("type", type);
            new ServerRequest(new ServerRequest.ResultListener() {
                @Override
                public void onResult(String result) {
                    // A null result from a failed request makes parsing throw, so it ends in the
                    // catch below with the error toast.
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Only a result of 1 counts as success. Any other value shows the error
                        // toast and leaves the balance as it was.
                        if (jo.getInt("result") == 1) {
                            MainActivity.gbalance = jo.getInt("bal");
                        } else {
                            Application.onToast(context.getString(R.string.tst_pay_err_transact), context);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "addBonus: " + e.toString());
                        Application.onToast(context.getString(R.string.tst_pay_err_transact), context);
                    }
                }
            }).execute(Application.urlSite + "?s=" + URLEncoder.encode(CipherUtil.encrypt(obj.toString(), Application.sKey), "UTF-8"));
        } catch (Exception e) {
            Welcome.logEvent(TAG, new Exception(), e);
        }
    }

    /** Opens the payment page; the payment itself is made there. */
    public static void Dialog_payment(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Null, and any text no longer than length, comes back unchanged. A longer text keeps its
     * first length characters plus an ellipsis, so ("abcdef", 3) gives "abc…". A negative length
     * throws.
     */
    public static String SubstrTxt(String text, int length) {
        if (text == null || text.length() <= length) {
            return text;
        }
        return text.substring(0, length) + "…";
    }
}
