/*
 * Exercises the tours tab of MainActivity and the six-tab TourPagerActivity under Robolectric,
 * reaching screens through the same taps a user makes. openToursTab selects main tab 2 and waits
 * for the tours list; openTour clicks a tour row and builds the pager from the intent that click
 * recorded; showTab selects a pager tab and returns its fragment's view. Assertions read visible
 * texts through TestHost.texts and served requests through TestHost.requests. Two tests place
 * HoldingProxy in front of the request target by rewriting the http.proxyPort system property, so
 * that chosen feeds never answer, and restore the property in finally blocks.
 */
package galreTix.Main.tours;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.albums.AlbumActivity;
import galreTix.Main.albums.AlbumsFragmentMobile;
import galreTix.Main.matches.MatchDetailsActivity;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.news.NewsListFragmentMobileRev;
import galreTix.Main.pager.TourPagerActivity;
import galreTix.Main.tours.matches.MatchesFragment;
import galreTix.Main.tours.scorers.ScorersFragment;
import galreTix.Main.tours.standing.StandingFragment;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.videos.VideoWebViewActivity;
import galreTix.Main.videos.VideosFragmentMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tours tab and a tournament's six pages, reached as a user does: the main screen, its
 * tours tab, a tap on a tournament.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToursJobsTest {

    /**
     * Runs after every test, even a failed one, so each test leaves through TestHost.settle.
     */
    @After
    public void settle() {
        TestHost.settle();
    }

    /**
     * Set by openToursTab and by the proxy tests. Intents recorded from tour-row clicks are read
     * from it.
     */
    private MainActivity main;

    @Test
    public void toursTabShowsToursWithLogosAndTapOpensTourPager() {
        View tours = openToursTab();
        ListView list = (ListView) tours.findViewById(R.id.lvWall);
        // Logos arrive asynchronously, so the wait checks that the first three rows have
        // drawables. getChildAt only returns rows that have been laid out; fewer than three would
        // throw NullPointerException inside the wait.
        TestHost.waitUntil("tour logos", () -> {
            for (int i = 0; i < 3; i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.tourLogo)).getDrawable() == null) return false;
            }
            return true;
        });
        assertEquals(Arrays.asList("الدوري الممتاز", "كأس البطولة", "كأس الأندية الودية"), TestHost.texts(list));

        ((View) find(list, "كأس البطولة").getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TourPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The second tour in the list carries id 2, the same id that the feed paths in the next
        // test expect.
        assertEquals(2, ((TourVO) intent.getParcelableExtra("tourVO")).tourId);
    }

    @Test
    public void tourPagerHasTitleUpArrowAndSixTabsOnTheTour() throws Exception {
        // Log size before opening, so the search below covers only requests made for this tour.
        int before = TestHost.requests().size();
        TourPagerActivity tour = openTour("كأس البطولة");
        ActionBar bar = tour.getSupportActionBar();
        assertEquals("كأس البطولة", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        TabLayout tabs = (TabLayout) tour.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("أخبار", "المباريات", "ترتيب الفرق", "الهدافين", "الفيديوهات", "ألبومات الصور"), titles);

        // One path fragment per tab, in tab order. The wait passes only once every one appears
        // among the requests logged after the baseline.
        String[] feeds = {"/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=1&tourid=2", "/Arpu/TourMatches.aspx?tourid=2&",
                "/Arpu/StandingsFeed.aspx?lang=1&tourid=2", "/Arpu/GetPlayerTopScorer.aspx?lang=1&tourid=2",
                "/YKChampions/EmbedListingRSS.aspx?tourid=2&", "/YKChampions/PhotoListingRSS.aspx?tourid=2&"};
        TestHost.waitUntil("each tab's feed for tour 2", () -> {
            try {
                // TestHost.requests throws a checked exception that a lambda condition cannot pass
                // on, so it is wrapped in AssertionError.
                String log = String.join("\n", TestHost.requests().subList(before, TestHost.requests().size()));
                return Arrays.stream(feeds).allMatch(log::contains);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // android.R.id.home is the up arrow's menu id, and selecting it must finish the pager.
        shadowOf(tour).clickMenuItem(android.R.id.home);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void newsTabShowsTheTourNews() {
        TourPagerActivity tour = openTour("كأس البطولة");
        // Tab 0 is the news page. The wait keys on a headline from this tour's feed.
        View news = showTab(tour, 0, NewsListFragmentMobileRev.class);
        TestHost.waitUntil("tour news", () -> TestHost.texts(news)
                .contains("قرعة دور المجموعات في البطولة القارية تسفر عن مواجهات قوية"));
    }

    @Test
    public void matchesTabShowsRoundsByIndexGroupedByDateAndOpensStartedMatches() throws Exception {
        TourPagerActivity tour = openTour("الدوري الممتاز");
        View matches = showTab(tour, 1, MatchesFragment.class);
        View list = matches.findViewById(R.id.loMatches);
        TabHost tabHost = (TabHost) matches.findViewById(R.id.tabHost);
        // The matches page opens on the current-round tab. The wait keys on a team of that round,
        // and the next line checks which tab tag is current.
        TestHost.waitUntil("current round", () -> TestHost.texts(list).contains("الفرسان"));
        assertEquals("المباريات الحالية", tabHost.getCurrentTabTag());
        // The texts are flattened rows: a date header, then for each match the home team, score,
        // kick-off time and away team. The second match under the same date gets no header of its
        // own, which is how grouping by date shows up.
        assertEquals(Arrays.asList(
                "الإثنين 14 ديسمبر 2026", "الفرسان", "0 : 0", "19:00", "النسور",
                "الثلاثاء 15 ديسمبر 2026", "الصقور", "1 : 2", "00:30", "الشهب",
                "النجوم", "0 : 1", "03:00", "الأمواج",
                "الرمال", "- : -", "21:00", "الجبال"), TestHost.texts(list));

        // Only a match that has kicked off (by the same clock the app reads) opens its details.
        ((View) find(list, "الفرسان").getParent()).performClick();
        // kickedOff reads the same wall clock, so either outcome is accepted. Before kick-off no
        // activity starts and getNextStartedActivity returns null.
        Intent details = shadowOf(main).getNextStartedActivity();
        if (kickedOff("2026-12-14 19:00:00")) {
            assertEquals(1102, ((MatchVO) details.getParcelableExtra("matchVO")).matchId);
            // Building the details screen from the recorded intent checks that the match actually
            // loads and shows the home team.
            MatchDetailsActivity activity = Robolectric.buildActivity(MatchDetailsActivity.class, details).setup().get();
            assertTrue(TestHost.texts(activity.getWindow().getDecorView()).contains("الفرسان"));
        } else {
            assertNull(details);
        }

        // Robolectric's TabHost keeps text tabs out of the TabWidget; a tap on a tab calls setCurrentTab.
        tabHost.setCurrentTab(0);
        // Switching to tab 0 refills the same loMatches container with another round; only its
        // first date group is compared.
        assertEquals(Arrays.asList("الإثنين 21 ديسمبر 2026", "النسور", "- : -", "18:00", "الصقور"),
                TestHost.texts(list).subList(0, 5));
        ((View) find(list, "النسور").getParent()).performClick();
        // An intent must exist exactly when the match time is not after now.
        assertEquals(kickedOff("2026-12-21 18:00:00"), shadowOf(main).getNextStartedActivity() != null);

        tabHost.setCurrentTab(2);
        assertEquals(Arrays.asList("الإثنين 07 ديسمبر 2026", "الصقور", "0 : 2", "18:00", "الفرسان"),
                TestHost.texts(list).subList(0, 5));

        // Swiping down loads the round feed again.
        int before = TestHost.requests().size();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) matches.findViewById(R.id.swipe_container);
        TestHost.swipeDown(swipe);
        // Waits for the refresh indicator to stop. The round feed for tour 1 must then have been
        // requested again, and the list must still show the first date of tab 2, which was chosen
        // before the swipe.
        TestHost.waitUntil("reloaded", () -> !swipe.isRefreshing());
        assertTrue(String.join("\n", TestHost.requests().subList(before, TestHost.requests().size()))
                .contains("/Arpu/TourMatches.aspx?tourid=1&"));
        assertEquals("الإثنين 07 ديسمبر 2026", TestHost.texts(list).get(0));
    }

    @Test
    public void standingTabShowsEachGroupWithHeaderAndTeams() {
        TourPagerActivity tour = openTour("كأس البطولة");
        View standing = showTab(tour, 2, StandingFragment.class);
        View list = standing.findViewById(R.id.loList);
        // The second group's header appears last, so waiting on it means both groups have loaded.
        TestHost.waitUntil("standing", () -> TestHost.texts(list).contains("المجموعة الثانية"));
        List<String> texts = TestHost.texts(list);
        // Each group is its name, the six column labels, then per team a name and five figures.
        // The first 13 texts are therefore one group header and its first team.
        assertEquals(Arrays.asList("المجموعة الأولى", "الفريق", "لعب", "فاز", "تعادل", "خسر", "النقاط",
                "الصقور", "3", "3", "0", "0", "9"), texts.subList(0, 13));
        // Locating the second group by its header keeps the check independent of how many teams
        // the first group has.
        int second = texts.indexOf("المجموعة الثانية");
        assertEquals(Arrays.asList("المجموعة الثانية", "الفريق", "لعب", "فاز", "تعادل", "خسر", "النقاط",
                "النسور", "3", "2", "1", "0", "7"), texts.subList(second, second + 13));
        View row = (View) find(list, "الصقور").getParent();
        // Team logos load asynchronously like the tour logos.
        TestHost.waitUntil("team logo", () -> ((ImageView) row.findViewById(R.id.teamLogo)).getDrawable() != null);
    }

    @Test
    public void scorersTabShowsHeaderAndEachPlayersGoals() {
        TourPagerActivity tour = openTour("الدوري الممتاز");
        View scorers = showTab(tour, 3, ScorersFragment.class);
        View list = scorers.findViewById(R.id.loList);
        TestHost.waitUntil("scorers", () -> TestHost.texts(list).contains("ماجد العلي"));
        // A two-label header comes first, then name and goals pairs in descending goal order: 12,
        // 10, 9, 7, 6, 5.
        assertEquals(Arrays.asList("اللاعب", "الأهداف", "سامي الراشد", "12", "خالد المنصور", "10", "يوسف الحداد", "9",
                "عمر السالم", "7", "فارس الكعبي", "6", "ماجد العلي", "5"), TestHost.texts(list));
    }

    @Test
    public void videosTabListsTourVideosAndTapOpensTheVideo() {
        TourPagerActivity tour = openTour("كأس البطولة");
        View videos = showTab(tour, 4, VideosFragmentMobile.class);
        ListView list = (ListView) videos.findViewById(R.id.lvWall);
        TestHost.waitUntil("tour videos", () -> TestHost.texts(list).contains("ملخص ذهاب ربع النهائي"));
        // performItemClick calls the list's item listener with row 0 as a tap would. getChildAt(0)
        // is the first laid-out row.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(tour).getNextStartedActivity();
        assertEquals(VideoWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The video intent is only required to carry a non-null url extra.
        assertNotNull(intent.getStringExtra("url"));
    }

    @Test
    public void albumsTabListsTourAlbumsAndTapOpensTheAlbum() {
        TourPagerActivity tour = openTour("كأس البطولة");
        View albums = showTab(tour, 5, AlbumsFragmentMobile.class);
        ListView list = (ListView) albums.findViewById(R.id.lvWall);
        TestHost.waitUntil("tour albums", () -> TestHost.texts(list).contains("صور قرعة البطولة القارية"));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(tour).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the album from the recorded intent must show the album title followed by a
        // number in parentheses.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        assertTrue(TestHost.texts(album.getWindow().getDecorView()).contains("صور قرعة البطولة القارية (1)"));
    }

    /** The feed puts an ad placeholder after every sixth round; that round still shows. */
    @Test
    public void sixthRoundWithAdPlaceholderShows() {
        // The third tour's matches feed is the one that places an ad placeholder after its sixth
        // round.
        TourPagerActivity tour = openTour("كأس الأندية الودية");
        View matches = showTab(tour, 1, MatchesFragment.class);
        View list = matches.findViewById(R.id.loMatches);
        TestHost.waitUntil("current round", () -> TestHost.texts(list).contains("النجوم"));
        ((TabHost) matches.findViewById(R.id.tabHost)).setCurrentTab(0);
        // Tab 0 of this tour holds the sixth round. Exactly one match shows, so the placeholder
        // neither replaced that round nor added texts of its own.
        assertEquals(Arrays.asList("السبت 26 ديسمبر 2026", "الأمواج", "- : -", "18:00", "الفرسان"), TestHost.texts(list));
        ViewGroup group = (ViewGroup) list;
        // The placeholder becomes an AdView and must be the last child of loMatches.
        assertTrue(group.getChildAt(group.getChildCount() - 1) instanceof AdView);
    }

    /**
     * Feeds that never answer time out (the app waits 10 s for the tours, 20 s for each page, one
     * task after the other): the tours tab and the matches and scorers pages then show their
     * reload panels, and a tap on one loads its list again.
     */
    @Test
    public void unansweredFeedsShowReloadPanelsThatLoadAgain() throws Exception {
        TestHost.start();
        // The port the app currently sends through. It is the target HoldingProxy forwards to, and
        // the finally block puts it back.
        String port = System.getProperty("http.proxyPort");
        // Withholds the tours feed, the round feed and the scorers feed. Every other request
        // passes through.
        try (HoldingProxy proxy = new HoldingProxy(Integer.parseInt(port),
                "/TourFeedsBB.aspx", "/TourMatches.aspx", "/GetPlayerTopScorer.aspx")) {
            // Pointing http.proxyPort at the holding proxy sends the app's next requests through
            // it.
            System.setProperty("http.proxyPort", String.valueOf(proxy.server.getLocalPort()));
            main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
            View tours = page(main, ToursFragment.class).getView();
            // The timeout runs on wall-clock time, so the test sleeps through it before polling
            // for the reload panel.
            Thread.sleep(10000);
            TestHost.waitUntil("tours reload panel", () -> tours.findViewById(R.id.loReload).isShown());
            // A failed load leaves the tours list empty, with no texts at all.
            assertEquals(new ArrayList<String>(), TestHost.texts(tours.findViewById(R.id.lvWall)));
            // Removing only the tours path lets the retry through while the round and scorers
            // feeds stay withheld for the pager below.
            proxy.paths.remove("/TourFeedsBB.aspx");
            tours.findViewById(R.id.loReload).performClick();
            TestHost.waitUntil("tours again", () -> TestHost.texts(tours).contains("الدوري الممتاز"));

            ((View) find(tours, "الدوري الممتاز").getParent()).performClick();
            TourPagerActivity tour = Robolectric.buildActivity(TourPagerActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().visible().get();
            View matches = page(tour, MatchesFragment.class).getView();
            View scorers = page(tour, ScorersFragment.class).getView();
            // Sleeps through the per-page timeouts, which run one after the other, before polling
            // for both reload panels.
            Thread.sleep(35000);
            TestHost.waitUntil("page reload panels", () -> matches.findViewById(R.id.loReload).isShown()
                    && scorers.findViewById(R.id.loReload).isShown());
            // Once a panel shows, its progress bar must be hidden.
            assertTrue(!matches.findViewById(R.id.pbLoading).isShown() && !scorers.findViewById(R.id.pbLoading).isShown());
            // Clearing every path lets both retries through.
            proxy.paths.clear();
            matches.findViewById(R.id.loReload).performClick();
            scorers.findViewById(R.id.loReload).performClick();
            TestHost.waitUntil("matches again", () -> TestHost.texts(matches).contains("الجبال"));
            TestHost.waitUntil("scorers again", () -> TestHost.texts(scorers).contains("ماجد العلي"));
            // The matches reload shows the current round again, with its first date header at the
            // top.
            assertEquals("الإثنين 14 ديسمبر 2026", TestHost.texts(matches.findViewById(R.id.loMatches)).get(0));
            // The reloaded list replaces what the failed load showed.
            assertEquals("اللاعب", TestHost.texts(scorers.findViewById(R.id.loList)).get(0));
        } finally {
            // Restores the original port even when an assertion fails, so later tests reach the
            // real target.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Leaving the app while the tours are still loading, then coming back, loads them. */
    @Test
    public void toursStillLoadingWhenTheScreenPausesLoadOnResume() throws Exception {
        TestHost.start();
        String port = System.getProperty("http.proxyPort");
        ActivityController<MainActivity> controller;
        // Only the tours feed is withheld, so just its load hangs.
        try (HoldingProxy proxy = new HoldingProxy(Integer.parseInt(port), "/TourFeedsBB.aspx")) {
            System.setProperty("http.proxyPort", String.valueOf(proxy.server.getLocalPort()));
            controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible();
            main = controller.get();
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
            // Waits until the proxy has taken in the tours request, so the pause lands while that
            // load is still pending.
            TestHost.waitUntil("the tours request", () -> !proxy.held.isEmpty());
            // Leaving the try closes the proxy, which also closes the held socket. The property is
            // restored before resume, so the load on resume goes to the real target.
            controller.pause();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        controller.resume();
        View tours = page(main, ToursFragment.class).getView();
        TestHost.waitUntil("tours", () -> TestHost.texts(tours).contains("كأس الأندية الودية"));
    }

    /** A match whose date doesn't fit the feed's pattern shows, but doesn't open. */
    @Test
    public void roundMatchWhoseDateDoesNotParseShowsButDoesNotOpen() {
        TestHost.start();
        // Starts the pager straight from an intent carrying a TourVO with id 9, the tour whose
        // round feed has a match date that does not fit the pattern.
        TourPagerActivity tour = Robolectric.buildActivity(TourPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TourPagerActivity.class)
                        .putExtra("tourVO", new TourVO("كأس الصحراء", 9, "", 1, true))).setup().visible().get();
        View list = showTab(tour, 1, MatchesFragment.class).findViewById(R.id.loMatches);
        TestHost.waitUntil("current round", () -> TestHost.texts(list).contains("الجبال"));
        assertEquals(Arrays.asList("الثلاثاء 15 ديسمبر 2026", "الرمال", "- : -", "21:00", "الجبال"), TestHost.texts(list));
        // With no click listener on the row, a tap on this match can open nothing.
        assertFalse(((View) find(list, "الرمال").getParent()).hasOnClickListeners());
    }

    // ============================================================================================ helpers

    private View openToursTab() {
        // Builds a visible MainActivity, selects tab 2 and waits for the third tour's name, so the
        // whole list has loaded before the view is returned. It also sets main.
        TestHost.start();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        View tours = page(main, ToursFragment.class).getView();
        TestHost.waitUntil("tours", () -> TestHost.texts(tours).contains("كأس الأندية الودية"));
        return tours;
    }

    /**
     * If find cannot locate the name, getParent throws NullPointerException. The pager is built
     * from the intent that this click recorded on main.
     */
    private TourPagerActivity openTour(String name) {
        View tours = openToursTab();
        ((View) find(tours, name).getParent()).performClick();
        return Robolectric.buildActivity(TourPagerActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
    }

    /**
     * The fragment is looked up by class, not by position, so position and type must name the same
     * tab. page throws AssertionError if that fragment is not attached.
     */
    private static View showTab(TourPagerActivity tour, int position, Class<? extends Fragment> type) {
        ((TabLayout) tour.findViewById(R.id.tabs)).getTabAt(position).select();
        TestHost.waitUntil("tab " + position, () -> true);
        return page(tour, type).getView();
    }

    /**
     * Returns the first fragment of the given type in the activity's support fragment manager.
     * getFragments lists only fragments that are currently added.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first shown TextView under root with exactly this text. */
    private static TextView find(View root, String text) {
        // Hidden views and their subtrees are skipped, so text on a tab that is not shown never
        // matches. The search is depth-first, with children taken in index order.
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Passes the app's requests on to the feed stand-in, except that a request whose line holds
     * one of the paths is taken in and never answered.
     */
    private static final class HoldingProxy extends Thread implements Closeable {
        /**
         * Port 0 lets the OS pick a free loopback port, with a backlog of 50. Tests read
         * getLocalPort to point the app at it.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Sockets of withheld requests, kept open so each client waits until its own timeout or
         * close(). Copy-on-write because serve threads add to it while close iterates.
         */
        final List<Socket> held = new CopyOnWriteArrayList<>();
        /**
         * Paths to withhold. A concurrent set, because tests remove or clear entries while serve
         * threads read it.
         */
        final Set<String> paths = ConcurrentHashMap.newKeySet();
        /**
         * Port of the real request target that all other requests are forwarded to.
         */
        final int target;

        HoldingProxy(int target, String... paths) throws IOException {
            this.target = target;
            this.paths.addAll(Arrays.asList(paths));
            // A daemon thread, so a blocked accept cannot keep the JVM alive after the tests end.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                // One thread per connection, so a held request never blocks the ones after it.
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException closed) {
                // close() ends the proxy
            }
        }

        private void serve(Socket client) {
            try {
                StringBuilder head = new StringBuilder();
                InputStream in = client.getInputStream();
                // Reads one byte at a time until the blank line that ends the header, or until the
                // end of the stream. Casting each byte to char maps ISO-8859-1 bytes one to one.
                for (int b = in.read(); b != -1 && !head.append((char) b).toString().endsWith("\r\n\r\n"); b = in.read()) {
                }
                // Keeps only the request line: method, target and version.
                String line = head.substring(0, head.indexOf("\r\n"));
                // The match is a substring test on the whole request line, so a path also matches
                // when a query follows it.
                if (paths.stream().anyMatch(line::contains)) {
                    // Returning without a reply or close leaves the client waiting on an open
                    // connection.
                    held.add(client);
                    return;
                }
                try (Socket up = new Socket(InetAddress.getLoopbackAddress(), target)) {
                    // Only the request line is sent on, plus Connection: close. That makes the
                    // target end its response, so transferTo returns once the whole answer has
                    // been copied.
                    up.getOutputStream().write((line + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    up.getInputStream().transferTo(client.getOutputStream());
                }
                client.close();
            } catch (IOException e) {
                // the app gave up on this request
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the server socket makes accept throw and ends run. Each held socket is then
            // closed, so clients still waiting see the connection end.
            server.close();
            for (Socket socket : held) socket.close();
        }
    }

    /**
     * Parses in the JVM's default time zone with a 24-hour pattern. A time equal to now counts as
     * kicked off, because only a strictly later time returns false.
     */
    private static boolean kickedOff(String date) throws Exception {
        return !new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).after(new Date());
    }
}
