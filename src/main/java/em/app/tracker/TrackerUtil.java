/*
 * Collects the device, app and visitor values an impression needs from one stored application
 * context. initializeUtil must run first: every getter reads the static context, which stays null
 * until then, and fails with NullPointerException. Values passed through encode are form-encoded
 * as UTF-8, so a space becomes "+" and a slash becomes "%2F". The id, size, orientation, visitor
 * and installer getters return their text unencoded. Nulls pass through encode unchanged.
 */
package em.app.tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

/**
 * <h1>The TrackerUtil</h1> Reads the values of the impression parameters from the device and
 * the application. The values that may hold spaces, slashes or other reserved characters come
 * back URL-encoded, because EmTracker puts them into the query string as they are.
 */
public class TrackerUtil {

    private static Context context;

    /**
     * Must run before any getter.
     *
     * @param con any context of the application.
     */
    public static void initializeUtil(Context con) {
        // The application context is stored rather than the one passed in, so it stays valid for
        // the whole process whichever screen made the call.
        context = con.getApplicationContext();
    }

    /**
     * @param webUA the WebView user agent, or null when it could not be read.
     * @return the encoded user agent; the system http.agent when webUA is null.
     */
    public static String getUserAgent(String webUA) throws UnsupportedEncodingException {
        // If both the WebView agent and the http.agent property are null, the method returns null.
        String ua = webUA != null ? webUA : System.getProperty("http.agent");
        return encode(ua);
    }

    /**
     * Builds the publication URL, e.g. http://tld/appName/content.
     *
     * @param appName the application name given to EmTracker.
     * @param tld     the domain of the publication.
     * @param content the content id; left out when null or empty.
     * @return the encoded publication URL.
     */
    public static String getPublicationURL(String appName, String tld, String content)
            throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder("http://").append(tld).append("/").append(appName);
        if (content != null && content.length() > 0) {
            url.append("/").append(content);
        }
        return encode(url.toString());
    }

    /**
     * @return the visitor id that VisitUtil.setCookie stored.
     */
    public static String getVisitorId() {
        // Reads VisitUtil's preference file and key directly, so it returns null until setCookie
        // has stored an id.
        return context.getSharedPreferences(VisitUtil.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(VisitUtil.KEY_VISITOR_ID, null);
    }

    /**
     * @return "landscape" or "portrait".
     */
    public static String getOrientation() {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value other than landscape, including undefined or square, is reported as portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    /**
     * @return the encoded application label.
     */
    public static String getAppName() throws UnsupportedEncodingException {
        return encode(context.getApplicationInfo().loadLabel(context.getPackageManager())
                .toString());
    }

    /**
     * @return the encoded version name, or null when it is unknown.
     */
    public static String getAppVersion() throws UnsupportedEncodingException {
        try {
            // versionName can be null when the manifest sets none, and encode then returns null.
            return encode(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the package name.
     */
    public static String getAppId() {
        return context.getPackageName();
    }

    /**
     * @return the screen size in pixels as width x height, e.g. "1080x1920".
     */
    public static String getsize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DisplayMetrics follows the current orientation, so width and height swap after a
        // rotation: 1080x1920 becomes 1920x1080.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * @return the encoded manufacturer, model and Android version.
     */
    public static String getDeviceInfo() throws UnsupportedEncodingException {
        // Build values A, B and 9 give "A B Android 9", which is encoded as "A+B+Android+9".
        return encode(Build.MANUFACTURER + " " + Build.MODEL + " Android "
                + Build.VERSION.RELEASE);
    }

    /**
     * @return the encoded id of the default time zone, e.g. "Africa%2FCairo".
     */
    public static String getTimeZone() throws UnsupportedEncodingException {
        return encode(TimeZone.getDefault().getID());
    }

    /**
     * @return the package name of the store that installed the application, or null when it was
     * installed another way.
     */
    public static String getAppInstallerId() {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }
}
