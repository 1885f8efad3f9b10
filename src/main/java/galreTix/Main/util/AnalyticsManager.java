/*
 * Reports a tag to Google Analytics as a screen view: the app's default tracker takes the tag as
 * its screen name and then sends one screen-view hit. AdManager uses this to report ad errors.
 */
package galreTix.Main.util;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import galreTix.Main.App;

public class AnalyticsManager {
    public static void track(String tag) {
        // Get tracker.
        Tracker t = App.getInstance().getDefaultTracker();

        // Set screen name.
        Log.i("AnalyticsManager", "Setting screen name: " + tag);
        t.setScreenName(tag);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
