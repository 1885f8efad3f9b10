// Stand-in for Crashlytics: the crash-report service can't be reached here. crash() still
// crashes the app; keys are written to the log instead of being sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static Crashlytics instance;

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
