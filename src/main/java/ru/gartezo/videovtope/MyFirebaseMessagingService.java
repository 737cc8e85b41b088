/*
 * Turns incoming push data messages into local notifications. The title and msg data fields become
 * the notification text. Tapping opens the message's link if one is present, otherwise the Load
 * screen, which receives the bonus value as its PriceBonus extra when there is one. The prior
 * field decides the value passed on as priority.
 */
package ru.gartezo.videovtope;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";

    /**
     * The new token is only logged.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("TOKEN",s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        if (remoteMessage != null) {
            try {
                String title = remoteMessage.getData().get("title");
                String msg = remoteMessage.getData().get("msg");
                String link = remoteMessage.getData().get("link");
                String flag = remoteMessage.getData().get("prior");
                String bonus = remoteMessage.getData().get("bonus");
                int priority;
                Intent launchBrowser;
                PendingIntent launchIntent;
                // Precedence is link, then bonus, then a plain launch of Load.
                if (link!=null){
                    Uri msg_link=Uri.parse(link);
                    launchBrowser = new Intent(Intent.ACTION_VIEW, msg_link);
                }else{
                    if (bonus!=null){
                        launchBrowser= new Intent(getApplication(), Load.class);
                        // The bonus is passed as a string; Load turns it into an int with
                        // Integer.valueOf.
                        launchBrowser.putExtra("PriceBonus",bonus);

                    }else {
                        launchBrowser = new Intent(getApplication(), Load.class);
                    }
                }
                // Without prior the value is always 1; with any prior value it is the message id's
                // hash, so it varies from message to message.
                if (flag==null){
                    priority = 1;
                }else{
                    priority= remoteMessage.getMessageId().hashCode();
                }
                // The request code is always 1, so FLAG_UPDATE_CURRENT lets a later message with
                // an equal intent replace the extras of an earlier pending intent; FLAG_ONE_SHOT
                // allows it to be sent only once.
                launchIntent = PendingIntent.getActivity(this, 1, launchBrowser, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                Application.buildNotification(title,msg,launchIntent,priority);
            }catch (Exception ex){
                Welcome.logEvent(TAG,new Exception(),ex);
            }
        }
    }

}
