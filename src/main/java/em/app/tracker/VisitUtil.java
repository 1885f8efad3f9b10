/*
 * Keeps one persistent visitor id per installation in private SharedPreferences. initializeUtil
 * opens the file, setCookie writes the id once, and TrackerUtil reads it back through the shared
 * file name and key. The id is a random UUID with its four dashes removed, so it is 32 hex
 * characters.
 */
package em.app.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * <h1>The VisitUtil</h1> Keeps the visitor cookie in SharedPreferences, like the cookie a web
 * tracker sets in the browser.
 */
public class VisitUtil {

    /**
     * Name of the SharedPreferences file that holds the cookie.
     */
    static final String PREFS_NAME = "em_tracker";

    /**
     * Key of the visitor id, which stays the same for this installation.
     */
    static final String KEY_VISITOR_ID = "visitor_id";

    private static SharedPreferences prefs;

    /**
     * Must run before setCookie.
     *
     * @param context any context of the application.
     */
    public static void initializeUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Creates the visitor id on the first impression; later calls keep the stored one.
     */
    public static synchronized void setCookie() {
        // synchronized makes the check and the write a single step, so two first impressions
        // cannot store different ids. commit writes synchronously, so the id exists by the time
        // this method returns.
        if (!prefs.contains(KEY_VISITOR_ID)) {
            prefs.edit()
                    .putString(KEY_VISITOR_ID, UUID.randomUUID().toString().replace("-", ""))
                    .commit();
        }
    }
}
