/* Stand-in for Firebase Cloud Messaging's message: b() is the message id, c() the notification
 * text (null for a data message), getData() the data map. */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String messageId;
    private final String notification;
    private final Map<String, String> data;

    public RemoteMessage(String messageId, String notification, Map<String, String> data) {
        this.messageId = messageId;
        this.notification = notification;
        this.data = data;
    }

    public String b() {
        return messageId;
    }

    public String c() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }
}
