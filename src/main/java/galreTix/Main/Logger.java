/*
 * Process-wide logging helper reached through instance(). logFirebaseEvent reports the same
 * fragment and message pair twice. It goes once to Firebase Analytics as a SELECT_CONTENT event,
 * and once to the Google Analytics tracker from App as a non-interaction event.
 */
package galreTix.Main;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Logger {


    /**
     * Lazily creates the single instance on the first call; later calls return that same object.
     */
    public static Logger instance(){
        if (_instance == null) {
            _instance = new Logger();
            return _instance;
        }

        return _instance;
    }


    public void v(String TAG, String message) {
    }


    public void e(String TAG, String message) {
    }


    private static Logger _instance;

    /**
     * The fragment string fills the Firebase item id, item name and content type, and message goes
     * under the custom "content" key. In Google Analytics, the category becomes "Error in " plus
     * fragment, the action is message and the label is fragment. Because the hit is
     * non-interaction, it does not count as user engagement.
     */
    public void logFirebaseEvent(Context context, String fragment, String message) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (context != null) {


            v("Log Firebase", "Name: " + fragment + " , Value: " + message + " ");
            // Any exception from either analytics call is printed and swallowed, so logging never
            // fails the caller.
            try {
                //fire base
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fragment);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, fragment);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, fragment);
                bundle.putString("content", message);
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }

                //google analytics
                Tracker mTracker = App.getInstance().getDefaultTracker();
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                                          .setCategory("Error in " + fragment)
                                          .setAction(message)
                                          .setLabel(fragment)
                                          .setNonInteraction(true)
                                          .build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.instance().e("Log Firebase", "mFirebaseAnalytics = null");
        }
    }
}
