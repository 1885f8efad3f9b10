/*
 * Checks two kinds of tracking. Screen impressions are GET requests to the collection endpoint, so
 * they show up in TestHost's request log: impressions() cuts the log at a baseline size and strips
 * the shared prefix, and hasScreen matches a query by its encoded pu parameter. Analytics is
 * checked through Robolectric's log instead: Google Analytics in dry-run mode logs each hit under
 * the GAv4 tag, and Firebase Analytics logs its events under its own tag.
 */
package galreTix.Main.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import em.app.application.EmApplication;
import galreTix.Main.MainActivity;
import galreTix.Main.TestHost;
import galreTix.Main.fav.FavActivity;
import galreTix.Main.news.NewsDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen impressions to the collection server, and analytics through App's tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackingJobsTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    /**
     * Prefix shared by every impression line in the log. impressions() strips it, so only the
     * query string remains.
     */
    private static final String COLLECT = "GET http://collector.example/collect?";

    /**
     * The application every test uses for intents, system services and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The queries of the impressions in the stand-in's log after its first skip lines. */
    private static List<String> impressions(int skip) throws Exception {
        List<String> lines = TestHost.requests();
        List<String> found = new ArrayList<>();
        // Math.min keeps subList valid when skip is larger than the log.
        for (String line : lines.subList(Math.min(skip, lines.size()), lines.size())) {
            if (line.startsWith(COLLECT)) {
                found.add(line.substring(COLLECT.length()));
            }
        }
        return found;
    }

    private static boolean hasScreen(List<String> queries, String screen) {
        for (String query : queries) {
            // The screen must be passed already URL-encoded, as every caller does. The & on both
            // sides means pu is neither the query's first nor its last parameter.
            if (query.contains("&pu=http%3A%2F%2Fsports.example%2FSample-Android-App%2F" + screen + "&")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachScreenSendsItsImpressionWithEveryParameter() throws Exception {
        TestHost.start();
        // Log size before the activity starts, so only impressions sent from here on are counted.
        int skip = TestHost.requests().size();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        TestHost.waitUntil("impressions of the main pages", () -> {
            try {
                List<String> sent = impressions(skip);
                // The wait ends only when all four main pages have each sent an impression.
                return hasScreen(sent, "news+list") && hasScreen(sent, "Sports%2Fmatches")
                        && hasScreen(sent, "Sports%2FTournaments") && hasScreen(sent, "Sports%2FYallaTV");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Takes the first impression after the baseline and records its parameter names in order.
        // A space follows every name, so the expected string ends in one, and both the order and
        // the full set of names are fixed.
        StringBuilder names = new StringBuilder();
        for (String pair : impressions(skip).get(0).split("&")) {
            names.append(pair.split("=")[0]).append(' ');
        }
        assertEquals("ua pu fv ft dur so an av aid ds di tz aiid sk sv ", names.toString());
    }

    @Test
    public void offlineImpressionIsQueued() throws Exception {
        TestHost.start();
        int skip = TestHost.requests().size();
        // With a null active network the app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(FavActivity.class, new Intent(app, FavActivity.class)).setup();

        // Reads the private uriQueue field of EmApplication by reflection. The offline impression
        // URL must wait there instead of being sent.
        Collection<String> queue = ReflectionHelpers.getField(EmApplication.getInstance(), "uriQueue");
        TestHost.waitUntil("the queued impression", () -> !queue.isEmpty());
        String queued = queue.iterator().next();
        assertTrue(queued.startsWith("http://collector.example/collect?ua="));
        assertTrue(queued.contains("&pu=http%3A%2F%2Fsports.example%2FSample-Android-App%2FFav&"));
        // The queued impression for the Fav screen must not have reached the request log.
        assertFalse(hasScreen(impressions(skip), "Fav"));
    }

    @Test
    public void screenViewsAndFeedErrorsReachAnalytics() throws Exception {
        TestHost.start();
        // Installing the app grants the permissions its manifest asks for; the tracker checks them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // No hit leaves the JVM: the tracker logs each hit it would send.
        GoogleAnalytics.getInstance(app).setDryRun(true);

        // An article that is not on the server: its feed answers 404.
        Intent push = new Intent(app, MainActivity.class).putExtra("news_id", "999");
        // The news_id extra makes MainActivity start NewsDetailsActivity. Robolectric only records
        // that start, so the details activity is built here from the recorded intent.
        Robolectric.buildActivity(MainActivity.class, push).setup();
        Intent article = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(NewsDetailsActivity.class, article).setup();

        TestHost.waitUntil("the screen view and the error event", () ->
                hit("t=screenview", "cd=NewsList") && hit("t=event", "ec=Error in NewsDetailsFeedTask"));
        // The Firebase log line for the failed feed must hold both the task name and the 404
        // response code.
        boolean firebase = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            firebase |= item.msg.contains("item_id=NewsDetailsFeedTask") && item.msg.contains("response code = 404");
        }
        assertTrue(firebase);
    }

    /**
     * True if any GAv4 dry-run line holds both the hit type and the given parameter.
     */
    private static boolean hit(String type, String value) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("Dry run enabled. Would have sent hit: ") && item.msg.contains(type)
                    && item.msg.contains(value)) {
                return true;
            }
        }
        return false;
    }
}
