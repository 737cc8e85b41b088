/*
 * Tests the notifications MyFirebaseMessagingService posts. receive builds a data message with a
 * title, a text and one optional extra key, passes it to onMessageReceived and reads the posted
 * notification by id from the shadow NotificationManager. tapOf takes the intent saved in the
 * notification's content PendingIntent. A link opens a view intent on the URL, a bonus opens Load
 * carrying the price, and a prior message is posted under its message id's hash.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    private Notification receive(String messageId, String key, String value, int notificationId) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Новости");
        data.put("msg", "Загляните в приложение");
        // A null key sends only the title and the text, which makes a plain message.
        if (key != null) {
            data.put(key, value);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(messageId, null, data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification, so this lookup always
        // returns the newest one for that id.
        return shadowOf(manager).getNotification(notificationId);
    }

    private static Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void linkOpensTheBrowserAndBonusOpensLoadWithThePrice() {
        Notification link = receive("m1", "link", "https://app.example/news.html", 1);
        assertEquals("Новости", shadowOf(link).getContentTitle());
        assertEquals("Загляните в приложение", shadowOf(link).getContentText());
        assertEquals(Intent.ACTION_VIEW, tapOf(link).getAction());
        assertEquals("https://app.example/news.html", tapOf(link).getDataString());

        Intent bonus = tapOf(receive("m2", "bonus", "15", 1));
        assertEquals(Load.class.getName(), bonus.getComponent().getClassName());
        assertEquals("15", bonus.getStringExtra("PriceBonus"));
        // A later bonus posted under the same id 1 must carry its own price, 20, not the 15 from
        // the earlier tap intent.
        assertEquals("20", tapOf(receive("m4", "bonus", "20", 1)).getStringExtra("PriceBonus"));
    }

    @Test
    public void plainMessageOpensLoadAndPriorTakesTheMessageId() {
        // With prior set, the notification is looked up under "m3".hashCode(); any other id would
        // return null and fail in tapOf.
        Intent plain = tapOf(receive("m3", "prior", "1", "m3".hashCode()));
        assertEquals(Load.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("PriceBonus"));
        assertNull(plain.getData());
    }
}
