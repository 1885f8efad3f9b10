/*
 * Starts the app's shared services once per process. After EmApplication opens the visit, it sets
 * up the image loader with memory and disk caching as the default for every display call, then
 * calls AdManager.init. The static instance serves as a context for code that has none, and the
 * analytics tracker is built lazily on first request.
 */
package galreTix.Main;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import em.app.application.EmApplication;
import galreTix.Main.util.AdManager;

/**
 * The application. It is also the EmApplication that EmTracker reads the visit from.
 */
public class App extends EmApplication {

    /**
     * No tracking id is given anywhere in the code, so this is a placeholder.
     */
    private static final String ANALYTICS_TRACKING_ID = "YOUR_TRACKING_ID";

    private static App instance;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate, so whenever getInstance is non-null the visit id and
        // start time are already set.
        instance = this;

        // Every ImageLoader.displayImage throws until the loader is initialised.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions)
                .build();
        ImageLoader.getInstance().init(config);

        AdManager.init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The tracker is created on first use and shared afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        // The lock means two threads calling at the same moment still build only one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(ANALYTICS_TRACKING_ID);
        }
        return mTracker;
    }
}
