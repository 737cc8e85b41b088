/* Stand-in for Firebase Cloud Messaging's message: its id, the notification text (null for a data
 * message) and the data map. */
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

    public String getMessageId() {
        return messageId;
    }

    public String getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }
}
