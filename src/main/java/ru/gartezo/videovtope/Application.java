/*
 * Holds the process-wide state that the screens share in static fields: the settings from the
 * server, the signed-in user, and the ad and anti-spam helpers. It also offers small helpers for
 * dialogs, toasts, notifications, network checks and parsing. onCreate stores the instance and the
 * base URL, so buildNotification and every request built from urlSite depend on it having run
 * first. The settings fields are public statics that screens write and read directly; nothing here
 * orders those writes or guards them across threads.
 */
package ru.gartezo.videovtope;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ads.AdManager;
import antispam.AntiSpamChecker;

/**
 * The app's process: the settings that Load receives from the server, the signed-in user and the
 * helpers that every screen shares.
 */
public class Application extends android.app.Application {

    /**
     * Id of the single channel that buildNotification creates or reuses for every notification.
     */
    private static final String CHANNEL_ID = "videovtope";
    /**
     * Set in onCreate; buildNotification reaches a Context through it, so it needs the application
     * to have been created.
     */
    private static Application instance;

    /** Version of the request format, sent as "v" with every request. */
    public static final int API = 1;
    /** Key of the settings answer (getConf); the server holds the same one. */
    public static final String stKey = "gz7Vq2LmT9xR4wKb";
    /** Key of every other request; it comes with the settings. */
    public static String sKey = "";
    /**
     * Base address of every request. onCreate reads it from resources, and each request appends
     * ?s= and the encrypted, URL-encoded body.
     */
    public static String urlSite;
    public static final String APP_PREFERENCES = "settings";

    public static FirebaseAuth mFirebaseAuth;
    public static FirebaseUser mFirebaseUser;
    public static boolean iscatalog = false;
    public static boolean flag_preview_settings = false;
    public static AntiSpamChecker antiSpam;
    public static AdManager admob;

    /**
     * Settings received from the server; until they are set, the ints are 0, the strings and
     * arrays null and the booleans false.
     */
    public static int Ver_Serv;
    public static long servtime;
    public static String up_apps;
    public static int gcomiss_del;
    public static int min_up_price;
    public static int Ad_price;
    public static int Ad_time;
    public static int Reward_time;
    public static int Task_time;
    public static int Uniq_interval;
    public static int Uniq_min_rating;
    public static String googleBaner;
    public static String googleReward;
    public static String googleStep;
    public static int[] step_price;
    public static int[] min_price;
    public static int[] opt_view;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that the static helpers can reach a Context.
        instance = this;
        urlSite = getString(R.string.url_site);
    }

    /**
     * Copies the stream into memory 4096 bytes at a time, closes it and decodes the whole buffer
     * as UTF-8 at the end, so a multibyte character split across two reads still decodes. An empty
     * stream gives an empty string.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * A plain message whose OK button only dismisses it; it uses the AppCompat dialog, so the
     * context needs an AppCompat theme.
     */
    public static void msgDialog(String msg, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(R.string.dlg_btn_ok, null)
                .show();
    }

    /**
     * A short toast centred on the screen instead of at its default position.
     */
    public static void onToast(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows a dialog whose OK button cancels it, so that the caller's cancel listener runs.
     * type is "success" or "error" and picks the icon.
     */
    public static AlertDialog Dialog_all(String title, String msg, String type, Context context) {
        // Any type other than exactly "success", including "error", gets the info icon; a null
        // type throws.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(type.equals("success") ? R.drawable.ic_money_dialog : R.drawable.ic_info_black)
                .setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel rather than dismiss, so that an OnCancelListener the caller sets
                        // on the returned dialog also fires when OK is pressed.
                        dialog.cancel();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * The channel is created on every call; creating it again with the same id does not add a
     * second one. Posting with an id that is already shown replaces that notification, and
     * setAutoCancel removes it when tapped.
     */
    public static void buildNotification(String title, String text, PendingIntent intent, int id) {
        NotificationManager manager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                instance.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(instance, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_money_dialog)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /** Reads what earlier runs saved: the onboarding flag and the rating. */
    public static void getSettings() {
        // Both values have defaults when nothing was saved: false for the flag and 0 for the
        // rating. MainActivity.mSettings must be assigned before this is called.
        flag_preview_settings = MainActivity.mSettings.getBoolean("flag_preview_settings", false);
        MainActivity.grating = MainActivity.mSettings.getInt("grating", 0);
    }

    public static void AnimationImg(View view, Context context, int anim) {
        view.startAnimation(AnimationUtils.loadAnimation(context, anim));
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Trims each entry before parsing, so {"3", " 14 "} gives {3, 14}. An empty or non-numeric
     * entry throws NumberFormatException, and an empty array gives an empty array.
     */
    public static int[] StrArrToInt(String[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Integer.parseInt(values[i].trim());
        }
        return result;
    }
}
