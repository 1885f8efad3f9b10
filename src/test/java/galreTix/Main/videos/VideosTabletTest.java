/*
 * Robolectric tests of the videos page on an 800dp tablet screen, reached through the
 * MainPagerFragment in fragmentContainer and its pager field rather than R.id.pager. Both wait for
 * a YouTube video's title anywhere in the window, then climb from the matching text view to the
 * cell or row they need.
 */
package galreTix.Main.videos;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.pager.MainPagerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The main pager's videos page on a tablet: VideosFragment's sw600dp layout holds VideosFragmentTab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
public class VideosTabletTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    private static final String YOUTUBE_TITLE = "لقاء خاص مع هداف البطولة";

    @Test
    public void videosShowInTwoColumnsWithAdRowsAndYouTubeOpensItsAppWhereInstalledElseTheBrowser() {
        TestHost.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((MainPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).pager.setCurrentItem(3);
        View screen = main.getWindow().getDecorView();
        TestHost.waitUntil("videos", () -> TestHost.texts(screen).contains(YOUTUBE_TITLE));

        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, YOUTUBE_TITLE, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches views whose text contains the title; the match's parent is
        // taken as the clickable video cell, not the whole two-video row.
        View video = (View) found.get(0).getParent();
        shadowOf(main).clearNextStartedActivities();
        video.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.youtube.example/embed/vid14?rel=0", browser.getDataString());

        // Once the package manager reports this package, the same tap must give the vnd.youtube
        // link instead of the browser URL.
        PackageInfo youTubeApp = new PackageInfo();
        youTubeApp.packageName = "com.google.android.youtube";
        shadowOf(main.getPackageManager()).installPackage(youTubeApp);
        video.performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("vnd.youtube://vid14", app.getDataString());

        // every sixth row is a 300x250 ad that AdManager.createAd makes (mdpi: 1 px a dp)
        View row = video;
        // Climbs until a ListView; with none above, getParent() eventually returns a non-View and
        // the cast throws.
        while (!(row instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row;
        // ListView lays out only the rows in view, so scrolling to the end is what creates the
        // later ad rows.
        list.setSelection(list.getCount() - 1);
        TestHost.waitUntil("the ad row", () -> TestHost.hasAd(list, 300, 250));
    }

    /**
     * Leaving the app while the videos load, then coming back, loads them; the last row, with no
     * second video, hides its second slot.
     */
    @Test
    public void videosPausedWhileLoadingLoadOnResumeAndLastRowHidesItsEmptySlot() {
        TestHost.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        ((MainPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).pager.setCurrentItem(3);
        // Paused and resumed straight after the page is chosen, while the feed is still loading.
        controller.pause().resume();
        View screen = main.getWindow().getDecorView();
        TestHost.waitUntil("videos", () -> TestHost.texts(screen).contains(YOUTUBE_TITLE));

        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, YOUTUBE_TITLE, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Stops one level below the ListView, so row is the list's direct child rather than the
        // cell the first test clicks.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.setSelection(list.getCount() - 1);
        // setSelection takes effect on a later layout pass, so the test waits until the last
        // position is on screen.
        TestHost.waitUntil("the last row", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The child index is the position minus the first visible position: with 9 rows and
        // position 5 first visible, child 3 is position 8.
        View last = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
        assertFalse(last.findViewById(R.id.rlSecondAlbum).isShown());
    }
}
