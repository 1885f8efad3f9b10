// Stand-in for Firebase Instance ID:
// the Firebase builds served today need AndroidX, which clashes with the support library
// this code is written on, and the push service can't be had.
// There is no registration server here, so there is never a token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * Needs no initialized FirebaseApp, whereas Firebase throws IllegalStateException without one.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
