/*
 * The main screen. On create it sets up analytics and the shared ad manager, wires the withdrawal
 * and my-tasks buttons, and asks the server for the signed-in user's profile. The answer fills the
 * static balance, rating, VIP flag and rate, which other screens read, and updates the balance
 * label. Application.mFirebaseUser and Application.sKey must be set before this screen starts,
 * because the request and the withdrawal button both use them.
 */
package ru.gartezo.videovtope;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLEncoder;

import org.json.JSONObject;

import ads.AdManager;

/** The main screen: loads the signed-in user's profile, shows the balance and opens the withdrawal and my tasks. */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Stays 0 until a profile arrives; the tests wait for it to rise above 0 as the sign that
     * loading has finished.
     */
    public static Double kCourse = 0d;
    public static int gbalance;
    public static int grating;
    public static boolean IsVip;
    /**
     * This screen never assigns it, so it must be set before Application.getSettings reads it.
     */
    public static SharedPreferences mSettings;
    public static FirebaseAnalytics mFirebaseAnalytics;

    private TextView tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvBalance = findViewById(R.id.tv_balance);
        // Once this is set, AnalyticsLogger sends events to analytics instead of writing them to
        // the log.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Creating the AdManager starts loading an interstitial at once; each new main screen
        // replaces the shared one.
        Application.admob = new AdManager(this);
        findViewById(R.id.btn_app_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read at click time, so a signed-in user is needed then; the
                // withdrawal screen receives it as the UserEmail extra.
                startActivity(new Intent(MainActivity.this, AppMoney.class).putExtra("UserEmail", Application.mFirebaseUser.getEmail()));
            }
        });
        findViewById(R.id.btn_mytask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Mytask.class));
            }
        });
        // The request runs in the background, and its answer is handled on the main thread after
        // onCreate has returned.
        loadProfile();
    }

    private void loadProfile() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("v", Application.API);
            obj.put("typ", "getProfile");
            obj.put("user_id", Application.mFirebaseUser.getUid());
            new ServerRequest(new ServerRequest.ResultListener() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A result of 0 means the server refused; the fields keep their old values
                        // and only the error dialog shows.
                        if (jo.getInt("result") == 0) {
                            Application.msgDialog(getString(R.string.tst_pay_err_transact), MainActivity.this);
                            return;
                        }
                        // Each key must be present. A missing key throws and leads to the
                        // no-answer dialog after the earlier fields are already set. For example,
                        // without "course" the balance, rating and VIP flag are updated but the
                        // label is not.
                        gbalance = jo.getInt("bal");
                        grating = jo.getInt("rating");
                        IsVip = jo.getInt("vip") == 1;
                        kCourse = jo.getDouble("course");
                        tvBalance.setText(getString(R.string.balance, gbalance));
                    } catch (Exception e) {
                        Log.e(TAG, "loadProfile: " + e.toString());
                        // Also reached on a null result, because parsing null throws, so any
                        // failed request shows this dialog.
                        Application.msgDialog("Сервер не отвечает. \n Пожалуйста, попробуйте позже..", MainActivity.this);
                    }
                }
            }).execute(Application.urlSite + "?s=" + URLEncoder.encode(CipherUtil.encrypt(obj.toString(), Application.sKey), "UTF-8"));
        } catch (Exception e) {
            // Only failures while building or encrypting the request end here; they are logged and
            // no dialog is shown.
            Welcome.logEvent(TAG, new Exception(), e);
        }
    }
}
