// Stand-in for Firebase Cloud Messaging (RemoteMessage):
// the Firebase builds served today need AndroidX, which clashes with the support library
// this code is written on, and the push service can't be had.
// Built with the public constructor by whoever delivers a message.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** The notification is null when title and body are both null. */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data;
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the map as given, even null; Firebase builds it from the message and never returns
     * null.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
