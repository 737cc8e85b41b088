/*
 * A launch screen that loads settings and the server configuration, then picks the app's next
 * screen. onCreate starts a rotating coin image and fills the shared static fields in Application
 * and MainActivity with the preferences and the current Firebase user. Each onResume reads an
 * optional PriceBonus extra and, when online, requests getConf; the decrypted reply is stored in
 * Application statics. The chain then runs CheckVersion, CheckCatalog, optionally getRating, and
 * finally Redirect. Every failure path shows msgDialog, and dismissing that dialog closes the
 * activity.
 */
package ru.gartezo.videovtope;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.net.URLEncoder;

import org.json.JSONObject;

import antispam.AntiSpamChecker;
import ru.gartezo.videovtope.tutorial.tutorial_main;

public class Load extends AppCompatActivity {
    /**
     * Assigned in onCreate and used there to open the app preferences.
     */
    private Context context;
    private static String TAG="Load Activity";
    /**
     * -1 means no bonus was passed in; Redirect goes to MsgBonusActivity only when this has been
     * changed.
     */
    private int PriceBonus=-1;

    /**
     * Static values read by CheckCatalog. verCode is set in CheckVersion just before CheckCatalog
     * runs, and the two catalog values come from the getConf reply.
     */
    private static int verCode;
    private static int rating_catalog;
    private static int catalog;

    /**
     * A grating of 0 counts as an unknown rating, so it is fetched first; getRating's success
     * callback stores the rating and calls back into this method.
     */
    private void CheckCatalog(){
        try {
            if (MainActivity.grating == 0) {
                getRating();
            }else{
                // Catalog mode needs the server's catalog to equal this build's version code or be
                // 1, and the rating to be below catalog_rating. Example: catalog=57, verCode=57,
                // rating_catalog=100, grating=40 gives true, so Redirect opens the tutorial; with
                // grating=150 it gives false.
                Application.iscatalog=((catalog==verCode || catalog==1) && MainActivity.grating<rating_catalog);
                Redirect();
            }
        }catch (Exception ex){
            Log.e(TAG,"CheckCatalog: "+ex.toString());
        }
    }

    /**
     * Any difference from the server's version code, higher or lower, posts an update notification
     * that opens up_apps in a browser. The flow continues to CheckCatalog either way.
     */
    private void CheckVersion() {
        try {
            PackageInfo pack = getPackageManager().getPackageInfo(getPackageName(), 0);
            verCode = pack.versionCode;
            if (Application.Ver_Serv!=verCode){
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.up_apps));
                PendingIntent launchIntent = PendingIntent.getActivity(getApplication(), 0, launchBrowser, 0);
                Application.buildNotification(getString(R.string.update_title),getString(R.string.update_desc),launchIntent,2);
            }
            CheckCatalog();
        }catch (Exception ex){
            Welcome.logEvent(TAG,new Exception(),ex);
        }
    }

    /**
     * The extra arrives as a string, because MyFirebaseMessagingService puts the bonus in as text.
     * A value that is not a whole number makes Integer.valueOf throw.
     */
    private void GetBundleParams(){
        Intent intent = getIntent();
        if(intent!=null && intent.getStringExtra("PriceBonus")!=null) {
            PriceBonus = Integer.valueOf(intent.getStringExtra("PriceBonus"));
        }
    }

    /**
     * Targets are checked in priority order: bonus screen, tutorial for catalog mode, Welcome
     * while flag_preview_settings is false, sign-in when no user is signed in, otherwise
     * MainActivity. Each branch calls finish so this screen leaves the back stack.
     */
    private void Redirect(){
        if (PriceBonus!=-1){
            Intent load = new Intent(getApplication(), MsgBonusActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("PriceBonus",PriceBonus);
            load.putExtras(bundle);
            startActivity(load);
            finish();
        }else {
            if (Application.iscatalog) {
                startActivity(new Intent(getApplication(), tutorial_main.class));
                finish();
            } else {
                if (!Application.flag_preview_settings) {
                    startActivity(new Intent(getApplication(), Welcome.class));
                    finish();
                }else{
                    if(Application.mFirebaseUser==null){
                        startActivity(new Intent(getApplication(), SignInActivity.class));
                        finish();
                    }else {
                        startActivity(new Intent(getApplication(), MainActivity.class));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Both OK and cancel finish the activity, so every error shown here ends the launch flow.
     */
    private void msgDialog(String msg) {
        try {
            final AlertDialog.Builder msg1 = new AlertDialog.Builder(this);
            msg1.setMessage(msg);
            msg1.setNegativeButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    finish();
                }
            });
            msg1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            AlertDialog dialogmsg = msg1.show();
            // The dialog's message view exists only after show(), so the lookup has to come after
            // it.
            TextView messageText = dialogmsg.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            dialogmsg.show();
        }catch (Exception e) {
            Welcome.logEvent(TAG,new Exception(),e);
        }
    }

    /**
     * With no signed-in user this goes straight to sign-in. Otherwise it sends a getProfile
     * request that is encrypted with sKey and URL-encoded into the s parameter, so it relies on
     * onResume's config reply having set sKey and urlSite.
     */
    public void getRating(){
        try {
            if (Application.mFirebaseUser == null) {
                startActivity(new Intent(getApplication(), SignInActivity.class));
                finish();
            } else {
                String userId = Application.mFirebaseUser.getUid();
                JSONObject obj = new JSONObject();
                obj.put("v", Application.API);
                obj.put("typ", "getProfile");
                obj.put("user_id", userId);
                new ServerRequest(new ServerRequest.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // A reply without "result", or with result 0, falls through to the
                            // error dialog.
                            if (result.contains("result")) {
                                JSONObject jo = new JSONObject(result);
                                if (jo.getInt("result") != 0) {
                                    MainActivity.grating = jo.getInt("rating");
                                    // mSettings can still be null if onCreate's try block failed;
                                    // in that case the rating stays in memory only.
                                    if (MainActivity.mSettings != null) {
                                        SharedPreferences.Editor e = MainActivity.mSettings.edit();
                                        e.putInt("grating", MainActivity.grating);
                                        e.apply();
                                    }
                                    CheckCatalog();
                                    return;
                                }
                            }
                            msgDialog("Сервер не отвечает. \n Пожалуйста, попробуйте позже..");
                        } catch (Exception er) {
                            Log.e(TAG, "getRating . onPostExecute . " + er.toString());
                            msgDialog("Сервер не отвечает. \n Пожалуйста, попробуйте позже..");
                        }
                    }
                }).execute(Application.urlSite + "?s=" + URLEncoder.encode(CipherUtil.encrypt(obj.toString(), Application.sKey),"UTF-8"));
            }
        }catch (Exception ex){
            Log.e(TAG,"getRating: "+ex.toString());
        }
    }

    /**
     * The preferences and the Firebase user are loaded here, before onResume starts the request
     * chain that reads Application.mFirebaseUser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        context=this;
        ImageView coin = findViewById(R.id.img_coin);
        Application.AnimationImg(coin,this,R.anim.rotate);
        try {
            MainActivity.mSettings = context.getSharedPreferences(Application.APP_PREFERENCES, MODE_PRIVATE);
            Application.getSettings();
            Application.mFirebaseAuth = FirebaseAuth.getInstance();
            Application.mFirebaseUser = Application.mFirebaseAuth.getCurrentUser();
        }catch (Exception ex){
            Welcome.logEvent(TAG,new Exception(),ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GetBundleParams();
        if (Application.checkInternetConnection(this)) {
            ServerRequest serverRequest = new ServerRequest(new ServerRequest.ResultListener() {
                @Override
                public void onResult(String result) {
                    try {
                        // Replies are decrypted with stKey; anything that does not contain "sKey"
                        // after decryption goes to the error dialog.
                        String response = CipherUtil.decrypt(result, Application.stKey);
                        if (response!=null && response.contains("sKey")) {
                            JSONObject jo = new JSONObject(response);
                            if (jo.toString().contains("sKey")){
                                // The new sKey becomes the key that getRating uses to encrypt its
                                // request.
                                Application.sKey=jo.getString("sKey");
                            }
                            if (jo.toString().contains("v")) {
                                Application.Ver_Serv = jo.getInt("v");
                                Application.servtime = jo.getLong("time");
                                Application.gcomiss_del = jo.getInt("comiss_del");
                                Application.min_up_price = jo.getInt("min_up_price");
                                Application.Ad_price = jo.getInt("price_ads");
                                Application.Ad_time = jo.getInt("time_ads");
                                Application.Reward_time = jo.getInt("time_ads_reward");
                                Application.Task_time = jo.getInt("time_task");
                                Application.Uniq_interval = jo.getInt("time_unique");
                                Application.Uniq_min_rating = jo.getInt("rating_unique");
                                Application.googleBaner = jo.getString("googleBaner");
                                Application.googleReward = jo.getString("googleReward");
                                Application.googleStep = jo.getString("googleStep");
                                Application.up_apps = jo.getString("up_apps");
                                // Each list is split on commas, so "5,10,20" gives three strings
                                // that are handed to Application.StrArrToInt.
                                Application.step_price = Application.StrArrToInt(jo.getString("step_price").split(","));
                                Application.min_price = Application.StrArrToInt(jo.getString("min_price").split(","));
                                Application.opt_view = Application.StrArrToInt(jo.getString("opt_view").split(","));
                                // An empty redirect_api keeps the current base URL; any other
                                // value replaces it for later requests, including getRating.
                                if (!(jo.getString("redirect_api").equals(""))){
                                    Application.urlSite=jo.getString("redirect_api");
                                }
                                // These must be set before CheckVersion, because it leads straight
                                // into CheckCatalog, which reads them.
                                catalog=jo.getInt("catalog");
                                rating_catalog=jo.getInt("catalog_rating");
                                CheckVersion();
                                // anti_spam is a JSON object sent as a string, so it is parsed a
                                // second time.
                                Application.antiSpam = new AntiSpamChecker(Load.this,new JSONObject(jo.getString("anti_spam")));
                            }
                        } else {
                            msgDialog("Сервер не отвечает. \n Пожалуйста, попробуйте позже..");
                        }
                    } catch (Exception e) {
                        msgDialog("Сервер не отвечает. \n Код:"+TAG+" escept. \n Пожалуйста, попробуйте позже..");
                        Welcome.logEvent(TAG,new Exception(),e);
                    }
                }
            });
            // The config request goes out as a plain query, unlike the encrypted getRating call.
            serverRequest.execute(Application.urlSite + "?typ=getConf");
        } else {
            msgDialog("Потеряна связь с интернетом");
        }
    }
}
