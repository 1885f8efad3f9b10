/*
 * Launches MainActivity, moves its pager to page 7 and checks YallaTVFragment's tabbed video
 * listings and its offline reload panel. tvPage finds that fragment among the ones held by the
 * support FragmentManager and returns its view. Each test then searches that view for the TabHost,
 * the list and the reload panel. Listing changes are awaited with TestHost.waitUntil on the list's
 * texts, because loads finish asynchronously.
 */
package galreTix.Main.news.other;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.videos.VideoWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 7 of the main pager: YallaTVFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YallaTVJobsTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    @Test
    public void threeListingsSecondFirstAndTappedVideoOpens() {
        TestHost.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        // tvPage runs only after setup and visible, so the pager and its fragments already exist.
        View tv = tvPage(main);
        TabHost tabs = (TabHost) tv.findViewById(R.id.tabHost);
        ListView list = (ListView) tv.findViewById(R.id.lvWall);

        // The second listing (type 2) shows first. (The host's TabHost keeps its tabs itself, not in
        // a TabWidget, so a tab is picked as a tap on the widget does: setCurrentTab.)
        assertEquals("صيد ياللاكورة", tabs.getCurrentTabTag());
        // The wait searches only the list's texts, not the whole screen, so titles elsewhere
        // cannot satisfy it.
        TestHost.waitUntil("type 2 listing", () -> TestHost.texts(list).contains("صيد الأسبوع: هدف من منتصف الملعب"));

        // Tab index 0 holds the type 1 listing, and its load replaces the list's rows, which the
        // following assert confirms by checking that the type 2 title is gone.
        tabs.setCurrentTab(0);
        TestHost.waitUntil("type 1 listing", () -> TestHost.texts(list).contains("اليوم في دقيقة: أبرز أحداث الجولة"));
        assertFalse(TestHost.texts(list).contains("صيد الأسبوع: هدف من منتصف الملعب"));

        // Index 2 holds the type 6 listing, and both of its titles must appear.
        tabs.setCurrentTab(2);
        TestHost.waitUntil("type 6 listing", () -> TestHost.texts(list).contains("توك شو: تحليل مباراة القمة"));
        assertTrue(TestHost.texts(list).contains("توك شو: ملف الحكام"));

        // This clicks position 1, the second row, through the ListView's item-click path, and the
        // VideoWebViewActivity intent must carry that row's embed address as "url".
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.scorefeed.example/embed/161", open.getStringExtra("url"));
    }

    /** Without a network the reload panel shows; with one back, tapping it loads the selected tab's listing. */
    @Test
    public void offlineLoadShowsReloadThatLoadsTheSelectedListing() {
        TestHost.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes the fragment's first load find no connection; network
        // keeps the old value so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        View page = tvPage(main);
        View reload = page.findViewById(R.id.loReload);
        ListView list = (ListView) page.findViewById(R.id.lvWall);
        TestHost.waitUntil("reload", reload::isShown);
        // The failed load leaves the list with no rows.
        assertEquals(0, list.getCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        reload.performClick();
        // The type 2 title shows that the reload loaded the tab that was selected rather than tab
        // 0.
        TestHost.waitUntil("type 2 listing", () -> TestHost.texts(list).contains("صيد الأسبوع: هدف من منتصف الملعب"));
        assertFalse(reload.isShown());
    }

    /** Swipes the main pager to the Yalla TV page and gives its view. */
    private static View tvPage(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(7);
        // page stays null if no YallaTVFragment is attached, and when there are several, the last
        // one in getFragments order wins.
        View page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof YallaTVFragment) {
                page = fragment.getView();
            }
        }
        return page;
    }
}
