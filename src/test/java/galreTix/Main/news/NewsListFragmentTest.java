/*
 * Drives NewsListFragment through Robolectric on a phone configuration and, through per-test
 * qualifiers, on a sw800dp tablet one, checking which feeds it requests and what it shows. Each
 * test starts TestHost and builds a themed AppCompatActivity through controller, which adds the
 * fragment with a "tourId" argument and then advances the main looper. Each check counts
 * request-log lines ending with a path before and after an action, so it proves exactly one new
 * request rather than an absolute total. The phone and tablet tests share
 * pagingResumeAndEarlyReloadWork and reloadsAfterFailure, and these pick whichever list id the
 * inflated layout actually contains.
 */
package galreTix.Main.news;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import galreTix.Main.R;
import galreTix.Main.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NewsListFragment, added to an activity by a caller (nothing in the app adds it); its layout
 * holds NewsListFragmentMobile, or NewsListFragmentTab on sw600dp. Each test hands "tourId",
 * since the fragment keeps the last one it was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsListFragmentTest {

    /**
     * JUnit runs this after every test, including a failed one, so TestHost.settle always follows
     * TestHost.start.
     */
    @After
    public void settle() {
        TestHost.settle();
    }

    /**
     * These are request-log suffixes, and count matches them with endsWith, so the whole query
     * string, including pageIndex and tourid, has to match.
     */
    private static final String FEATURED = "/Android/HPFeaturedNews.aspx";
    private static final String FIRST_TITLE = "الفريق الأحمر يفوز على ضيفه بهدفين نظيفين في الدوري";
    private static final String TOUR_99 = "/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=1&tourid=99";
    private static final String TOUR_13_PAGE_2 = "/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=2&tourid=13";

    @Test
    public void featuredNewsShowAfterTheAdOpenAndRefetchOnPull() {
        TestHost.start();
        // With tourId 0 the fragment fetches the feed that the FEATURED counts below track.
        AppCompatActivity host = host(0);
        View screen = host.getWindow().getDecorView();
        TestHost.waitUntil("featured news", () -> TestHost.texts(screen).contains(FIRST_TITLE));

        ((View) find(screen, FIRST_TITLE).getParent()).performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra(NewsDetailsActivity.BundleKey_POST_ID, 0));

        // The snapshot is taken before the drag, so the wait below needs exactly one new featured
        // request.
        long before = count(FEATURED);
        // A downward drag from 20 to 600 on lvWall is the pull-to-refresh gesture.
        TestHost.drag(host.findViewById(R.id.lvWall), 20, 600);
        TestHost.waitUntil("featured news again", () -> count(FEATURED) == before + 1 && TestHost.texts(screen).contains(FIRST_TITLE));
    }

    @Test
    public void failedTourFeedShowsReloadBarThatLoadsAgain() {
        TestHost.start();
        reloadsAfterFailure();
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void tabletGridShowsFeaturedNewsOpensThemAndReloadsAfterFailure() {
        TestHost.start();
        AppCompatActivity host = host(0);
        View screen = host.getWindow().getDecorView();
        TestHost.waitUntil("featured grid", () -> TestHost.texts(screen).contains(FIRST_TITLE));
        // Once the ten seconds that host() idles have passed, the ad's progress bar must be
        // hidden.
        assertFalse(host.findViewById(R.id.pbLoadingAD).isShown());

        ((View) find(screen, FIRST_TITLE).getParent()).performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra(NewsDetailsActivity.BundleKey_POST_ID, 0));
        // The page extra defaults to -1 in this lookup, so reading 0 proves the fragment actually
        // sent it.
        assertEquals(0, article.getIntExtra(NewsDetailsActivity.BundleKey_PAGE, -1));

        reloadsAfterFailure();
    }

    @Test
    public void pagingResumeAndEarlyReload() {
        TestHost.start();
        pagingResumeAndEarlyReloadWork();
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void tabletPagingResumeAndEarlyReload() {
        TestHost.start();
        pagingResumeAndEarlyReloadWork();
    }

    /**
     * Scrolling to the end of a tournament's list fetches its next page; a load cancelled by a
     * pause is requested again on resume; a reload tapped offline before the delayed setup shows
     * its result without a crash.
     */
    private static void pagingResumeAndEarlyReloadWork() {
        // The count is read before host(13) builds anything, so the later wait needs exactly one
        // page-2 request across the whole sequence.
        long before = count(TOUR_13_PAGE_2);
        AppCompatActivity host = host(13);
        View screen = host.getWindow().getDecorView();
        TestHost.waitUntil("tour 13 page 1", () -> TestHost.texts(screen).contains("الاتحاد يعلن موعد انطلاق الموسم الجديد"));
        // Tablet layouts hold lvDWall; when findViewById returns null for it, the phone's lvWall
        // is used.
        ListView list = host.findViewById(host.findViewById(R.id.lvDWall) != null ? R.id.lvDWall : R.id.lvWall);
        // The row count before scrolling matters because the wait needs more rows as well as the
        // request.
        int rows = list.getAdapter().getCount();
        // A drag from 500 up to 20 scrolls toward the end of the list, which asks for the next
        // page.
        TestHost.drag(list, 500, 20);
        TestHost.waitUntil("tour 13 page 2", () -> count(TOUR_13_PAGE_2) == before + 1 && list.getAdapter().getCount() > rows);

        // A tour-0 host is paused inside NewsJobsTest.whileLoading and then resumed, and featured
        // titles on the resumed screen show that the load ran again.
        ActivityController<AppCompatActivity> paused = NewsJobsTest.whileLoading(() -> controller(0, Duration.ofSeconds(10)).pause()).resume();
        View pausedScreen = paused.get().getWindow().getDecorView();
        TestHost.waitUntil("featured news after resume", () -> TestHost.texts(pausedScreen).contains(FIRST_TITLE));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Duration.ZERO leaves the looper clock where it is, so the delayed setup has not run yet;
        // with no active network, loReload must already be showing.
        AppCompatActivity early = controller(0, Duration.ZERO).get();
        View reload = early.findViewById(R.id.loReload);
        assertTrue(reload.isShown());
        // The network comes back before the tap so that the reload can actually request FEATURED.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        long featured = count(FEATURED);
        reload.performClick();
        // The wait ends once one more FEATURED request is logged and pbLoading is hidden again.
        TestHost.waitUntil("the early reload's result", () -> count(FEATURED) == featured + 1 && !early.findViewById(R.id.pbLoading).isShown());
    }

    /** A tournament without a feed: the reload bar shows, and tapping it requests the feed again. */
    private static void reloadsAfterFailure() {
        long before = count(TOUR_99);
        AppCompatActivity host = host(99);
        View reload = host.findViewById(R.id.loReload);
        // The count must rise by exactly one before the tap and by two after it, and the bar stays
        // shown because the second attempt fails as well.
        TestHost.waitUntil("reload bar", () -> count(TOUR_99) == before + 1 && reload.isShown());
        reload.performClick();
        TestHost.waitUntil("tour feed again", () -> count(TOUR_99) == before + 2 && reload.isShown());
    }

    /** A plain activity with the app's theme that adds NewsListFragment for the tour, then lets its 10 s ad pass. */
    private static AppCompatActivity host(int tourId) {
        return controller(tourId, Duration.ofSeconds(10)).get();
    }

    /** The same, letting the time given pass. */
    private static ActivityController<AppCompatActivity> controller(int tourId, Duration idle) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates any views, so the AppCompat activity inflates with
        // the app's style.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().visible().get();
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt("tourId", tourId);
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, so its view exists before the looper is
        // idled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // This advances the main-looper clock by idle and runs everything posted within that time:
        // ten seconds covers the ad, while ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(idle);
        return controller;
    }

    private static long count(String request) {
        try {
            // TestHost.requests() is read again on every call, and an IOException fails the test
            // as an AssertionError.
            return TestHost.requests().stream().filter(line -> line.endsWith(request)).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text contains the string, and throws
        // IndexOutOfBoundsException when none does.
        return found.get(0);
    }
}
