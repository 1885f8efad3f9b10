/*
 * Registers the app with the EmTracker measurement library, passing a fixed domain, app name and
 * key along with the caller's id. Any exception is printed and swallowed, so it does not reach the
 * caller.
 */
package galreTix.Main.util;

import android.content.Context;

import em.app.tracker.EmTracker;

public class EffectiveMeasureManager {

    private static final String EFFECTIVE_MEASURE_DOMAIN = "sports.example";
    private static final String EFFECTIVE_MEASURE_APP_NAME = "Sample-Android-App";
    private static final String EFFECTIVE_MEASURE_KEY = "YOUR_EFFECTIVE_MEASURE_KEY";

    public static void logEffectiveMeasure(Context context, String id) {
        try {
            EmTracker.getInstance(context, EFFECTIVE_MEASURE_DOMAIN,
                    EFFECTIVE_MEASURE_APP_NAME, id, EFFECTIVE_MEASURE_KEY, false)
                    .getTracker();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
