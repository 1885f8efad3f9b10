/*
 * Robolectric tests that open MainActivity on a phone-sized screen, move its pager to page 3, find
 * the VideosFragment's view and wait through TestHost until the feed's first title shows before
 * checking anything. Each test calls TestHost.start() before building an activity. The offline
 * test puts the saved network back itself, and the timeout test restores the default ProxySelector
 * in a finally block so later tests keep the usual routing.
 */
package galreTix.Main.videos;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.news.other.YallaTVPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 3 of the main pager: VideosFragment with VideosFragmentMobile from its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideosJobsTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    /**
     * The feed's first video title: the first test expects it as the page's first text, and every
     * test takes its appearance as the sign that the list has loaded.
     */
    private static final String FIRST_TITLE = "أهداف مباراة القمة في الجولة العاشرة";

    /**
     * visible() attaches the window; without it isShown() is false for every view, so the
     * reload-panel waits in the later tests could never succeed.
     */
    private static MainActivity startOnVideosPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        return main;
    }

    /**
     * Searches only the activity's own fragment manager, not child managers; if no VideosFragment
     * is there the test fails with an AssertionError instead of getting null.
     */
    private static View videosPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideosFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no videos page");
    }

    @Test
    public void listShowsTitlesAndThumbnailsAndTappedVideoOpensInWebView() {
        TestHost.start();
        MainActivity main = startOnVideosPage();
        View page = videosPage(main);
        TestHost.waitUntil("video titles", () -> TestHost.texts(page).contains(FIRST_TITLE));
        List<String> texts = TestHost.texts(page);
        assertEquals(FIRST_TITLE, texts.get(0));
        assertTrue(texts.contains("تصريحات المدرب بعد الفوز"));

        ListView list = (ListView) page.findViewById(R.id.lvWall);
        View row = list.getChildAt(0);
        ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
        TestHost.waitUntil("first thumbnail", () -> thumb.getDrawable() != null);

        // Calls the list's item listener directly; Robolectric records the started intent instead
        // of launching it, so the player is built from that intent by hand below.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoWebViewActivity.class.getName(), next.getComponent().getClassName());
        VideoWebViewActivity player = Robolectric.buildActivity(VideoWebViewActivity.class, next).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.scorefeed.example/embed/10", shadowOf(web).getLastLoadedUrl());
    }

    /** Without a network the reload panel shows; when the network comes back the list loads. */
    @Test
    public void offlineLoadShowsReloadThatLoadsAgain() {
        TestHost.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept for later; with null set, getActiveNetworkInfo() reports no
        // connection while the page first loads.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = startOnVideosPage();
        View page = videosPage(main);
        View reload = page.findViewById(R.id.loReload);
        TestHost.waitUntil("reload panel", reload::isShown);
        assertFalse(page.findViewById(R.id.pbLoading).isShown());

        // The network comes back before the broadcast, so the page, reacting to
        // CONNECTIVITY_ACTION, finds a connection and loads the list with no tap on the panel.
        shadowOf(cm).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.waitUntil("video titles", () -> TestHost.texts(page).contains(FIRST_TITLE));
    }

    /** A Yalla TV listing page made before the main videos page doesn't change the feed it loads. */
    @Test
    public void videosPageLoadsItsOwnFeedAfterATvListingPage() {
        TestHost.start();
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment talkShow = new YallaTVPagerAdapter(other.getSupportFragmentManager()).getItem(2);
        // commitNow() runs the listing fragment's lifecycle at once, so whatever it sets up is
        // done before the videos page exists; the wait below then fails if that changed the feed
        // the page loads.
        other.getSupportFragmentManager().beginTransaction().add(talkShow, "tv").commitNow();
        View page = videosPage(startOnVideosPage());
        TestHost.waitUntil("video titles", () -> TestHost.texts(page).contains(FIRST_TITLE));
    }

    /** A feed that times out shows the reload panel; tapping it loads the list. */
    @Test
    public void timedOutFeedShowsReloadThatLoadsAgain() throws IOException {
        TestHost.start();
        ProxySelector standIn = ProxySelector.getDefault();
        // Accepts connections but never answers, so the feed's 10 s read timeout runs out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Only URLs containing EmbedListingRSS go to the silent socket as an HTTP
                    // proxy, and the rest go where standIn sends them; this reaches only HTTP
                    // clients that consult ProxySelector.getDefault().
                    return uri.toString().contains("EmbedListingRSS")
                            ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, silent.getLocalSocketAddress()))
                            : standIn.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
            MainActivity main = startOnVideosPage();
            View page = videosPage(main);
            View reload = page.findViewById(R.id.loReload);
            TestHost.waitUntil("reload panel", reload::isShown);
            assertTrue(TestHost.texts(page).contains("إعادة التحميل"));

            // Put back before the tap so the retried request avoids the silent socket; restored
            // after it, the retry would time out again.
            ProxySelector.setDefault(standIn);
            reload.performClick();
            assertTrue(page.findViewById(R.id.pbLoading).isShown());
            TestHost.waitUntil("video titles", () -> TestHost.texts(page).contains(FIRST_TITLE));
            assertFalse(reload.isShown());
        } finally {
            // Runs even when an assertion fails, so later tests never send the feed to the closed
            // socket.
            ProxySelector.setDefault(standIn);
        }
    }
}
