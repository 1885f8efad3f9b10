// Stand-in for Firebase Cloud Messaging (FirebaseMessaging):
// the Firebase builds served today need AndroidX, which clashes with the support library
// this code is written on, and the push service can't be had.
// Subscribing only logs the topic.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Takes any topic name, while Firebase throws IllegalArgumentException for a name outside its
     * allowed pattern.
     */
    public void subscribeToTopic(String topic) {
        Log.d(TAG, "subscribeToTopic: " + topic);
    }
}
