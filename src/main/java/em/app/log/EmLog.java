/*
 * Writes verbose, debug and error messages to the Android log, all under the one EmTracker tag so
 * they can be filtered together.
 */
package em.app.log;

import android.util.Log;

/**
 * <h1>The EmLog</h1> Writes the tracker's messages to the Android log.
 */
public class EmLog {

    private static final String TAG = "EmTracker";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
