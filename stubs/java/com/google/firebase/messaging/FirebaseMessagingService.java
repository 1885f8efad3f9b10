// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService):
// the Firebase builds served today need AndroidX, which clashes with the support library
// this code is written on, and the push service can't be had.
// A plain Service; whoever delivers a message calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    /**
     * Returns null here; Firebase's service returns its own binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
