/*
 * Drives the main screen's matches tab and the match details screen against the HTTP feed the app
 * calls. Asynchronous loads are waited on with TestHost.waitUntil, and served requests are counted
 * through TestHost.requests. On the matches page it checks the day tabs, match rows, tournament
 * headers, pull-to-refresh and the reload panel; on the details screen it checks the header, the
 * three tabs' lists, the once-a-minute poll and the menu. Answer and Silent replace the JVM-wide
 * default ProxySelector so that requests whose URI holds a given text reach a local server that
 * either returns a fixed body or never replies. Each restores the previous selector on close, so
 * they are used in try-with-resources.
 */
package galreTix.Main.matches;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.pager.TourPagerActivity;
import galreTix.Main.tours.vo.TourVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix one screen size and density for every test, so the same views get laid out on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchesJobsTest {

    /**
     * Runs after every test, pass or fail, so a test's leftovers cannot leak into the next one.
     */
    @After
    public void settle() {
        TestHost.settle();
    }

    @Test
    public void matchesTabShowsTheDaysAndOpensMatchesAndTours() throws Exception {
        MainActivity main = startMain();
        View page = matchesPage(main);
        // The day's feed loads in the background, so the test waits for a team name before reading
        // the page.
        TestHost.waitUntil("today's matches", () -> TestHost.texts(page).contains("الشهب"));
        TabHost days = (TabHost) page.findViewById(R.id.tabHost);
        assertEquals("اليوم", days.getCurrentTabTag());
        assertTrue(TestHost.texts(page).containsAll(List.of("الدوري الممتاز", "كأس البطولة")));

        // row() is the parent of the shown TextView holding the team, so texts(finished) lists
        // that row's texts in view order: both teams, the score and the time.
        View finished = row(page, "الشهب");
        assertEquals(List.of("الصقور", "1 : 2", "00:30", "الشهب"), TestHost.texts(finished));
        assertEquals(List.of("النجوم", "0 : 1", "مباشر", "الأمواج"), TestHost.texts(row(page, "النجوم")));
        // Logos arrive after the text, so they get their own wait.
        TestHost.waitUntil("logos", () -> ((ImageView) finished.findViewById(R.id.team2Logo)).getDrawable() != null);

        finished.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), details.getComponent().getClassName());
        // matchId 1101 ties the started intent to the row that was tapped.
        assertEquals(1101, ((MatchVO) details.getParcelableExtra("matchVO")).matchId);

        // 1104 kicks off at 21:00 on its day: it opens only once that time has passed.
        boolean kickedOff = !new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .parse("2026-12-15 21:00:00").after(new Date());
        // kickedOff is computed from the clock at run time, so this assertion holds on either side
        // of the kick-off: before it, the tap starts nothing and getNextStartedActivity gives
        // null; after it, an intent is started.
        row(page, "الرمال").performClick();
        assertEquals(kickedOff, shadowOf(main).getNextStartedActivity() != null);

        // The tournament header's own TextView carries the click; find returns only a shown view,
        // so it cannot hit a hidden copy.
        find(page, "كأس البطولة").performClick();
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(TourPagerActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(2, ((TourVO) tour.getParcelableExtra("tourVO")).tourId);

        // Index 2 holds the day the test calls yesterday, and index 0 holds the next day;
        // switching tabs starts that day's fetch.
        days.setCurrentTab(2);
        TestHost.waitUntil("yesterday's matches", () -> TestHost.texts(page).contains("(3 - 4)"));
        // The other day's rows replace today's, so today's team must be gone.
        assertFalse(TestHost.texts(page).contains("الشهب"));
        // The swipe check counts requests holding "day=0", the parameter this tab's fetch carries,
        // taken before the refresh so only the new request is counted.
        int before = count("day=0");
        ViewGroup swipe = (ViewGroup) page.findViewById(R.id.swipe_container);
        TestHost.swipeDown(swipe);
        // Both conditions are needed: a new request proves the refresh fetched, and the text
        // proves its result was shown again.
        TestHost.waitUntil("yesterday reloaded", () -> count("day=0") > before && TestHost.texts(page).contains("(3 - 4)"));

        days.setCurrentTab(0);
        // The next day's feed has no matches, so the page shows its empty-list text.
        TestHost.waitUntil("tomorrow", () -> TestHost.texts(page).contains("لا توجد مباريات"));
    }

    @Test
    public void aDayThatFailsToLoadShowsTheReloadPanelAndTappingItLoadsThatDayAgain() throws Exception {
        View page = matchesPage(startMain());
        TestHost.waitUntil("today's matches", () -> TestHost.texts(page).contains("الشهب"));
        View reload = page.findViewById(R.id.loReload);
        // Inside this block, requests for MatchesFeedBB go to a socket that never answers, so the
        // day switch ends in the reload panel. Closing the block restores routing, so the tap
        // below reaches the real feed.
        try (Silent silent = new Silent("MatchesFeedBB")) {
            ((TabHost) page.findViewById(R.id.tabHost)).setCurrentTab(2);
            TestHost.waitUntil("the reload panel", reload::isShown);
        }
        reload.performClick();
        TestHost.waitUntil("yesterday's matches", () -> TestHost.texts(page).contains("(3 - 4)"));
        // Once the day has loaded again, the panel is hidden.
        assertFalse(reload.isShown());
    }

    @Test
    public void matchDetailsShowHeaderActionsLineupAndMinuteByMinute() throws Exception {
        // openDetails starts main, taps the row showing this team and builds the details screen
        // from the intent that tap started.
        MatchDetailsActivity details = openDetails("النجوم");
        // The header is taken as the score view's parent; its texts come in view order: the two
        // teams, the score and the time.
        View header = (View) details.findViewById(R.id.score).getParent();
        assertEquals(List.of("النجوم", "الأمواج", "1 : 0", "03:00"), TestHost.texts(header));
        TestHost.waitUntil("logos", () -> ((ImageView) details.findViewById(R.id.team1Logo_right)).getDrawable() != null);
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tabs);
        assertEquals(List.of("دقيقة بدقيقة", "التشكيل", "تفاصيل المباراة"), List.of(tabs.getTabAt(0).getText(),
                tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // The pager opens on item 2, the last tab, not on the first.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());

        // Each details tab has its own fragment; list() picks the lvWall list of the fragment of
        // the given class.
        ViewGroup actions = list(details, MatchActionsFragment.class);
        TestHost.waitUntil("actions", () -> TestHost.texts(actions).contains("حسن البدري"));
        assertEquals(List.of("1'", "بداية المباراة", "23'", "يوسف الخطيب", "40'", "حسن البدري", "46'", "بداية الشوط الثاني"),
                TestHost.texts(actions));
        // The expected background resource for each action row, in the same order as the texts
        // above. getCreatedFromResId reports which resource a drawable was inflated from.
        int[] icons = {R.drawable.ic_kickoff, R.drawable.ic_goal, R.drawable.ic_yellow, R.drawable.ic_kickoff};
        for (int i = 0; i < icons.length; i++) {
            View icon = actions.getChildAt(i).findViewById(R.id.action);
            assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
        }

        ViewGroup lineup = list(details, MatchLineupFragment.class);
        TestHost.waitUntil("lineup", () -> TestHost.texts(lineup).contains("زياد الشامي"));
        // The first lineup row pairs one player from each team.
        assertEquals(List.of("زياد الشامي", "جمال الجابر"), TestHost.texts(lineup.getChildAt(0)));

        // Newest first; pulling asks from the next minute: a goal, which also sets the header's score.
        ViewGroup minutes = list(details, MatchMinByMinFragment.class);
        TestHost.waitUntil("minute by minute", () -> TestHost.texts(minutes).contains("بداية المباراة"));
        // Child 1 holds the second-half kick-off now; after the pull, a newer minute is inserted
        // above it, pushing it to child 2.
        assertEquals(List.of("46'", "بداية الشوط الثاني"), TestHost.texts(minutes.getChildAt(1)));
        // Dragging 600 px down from near the top triggers the list's pull-to-refresh.
        TestHost.drag(minutes, 10, 610);
        TestHost.waitUntil("the new goal", () -> TestHost.texts(minutes.getChildAt(1)).contains("52'"));
        // The goal in the new minute moves the header's score from one goal to a draw.
        assertEquals("1 : 1", ((TextView) details.findViewById(R.id.score)).getText().toString());
        assertEquals(List.of("46'", "بداية الشوط الثاني"), TestHost.texts(minutes.getChildAt(2)));
        // A minute later it asks again; an answer without a score leaves the header's score.
        int polls = count("matchid=1103&min=53");
        // Advancing the main looper by 60 seconds runs the scheduled poll without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestHost.waitUntil("the next poll", () -> count("matchid=1103&min=53") > polls);
        View loading = ((View) minutes.getParent()).findViewById(R.id.pbLoading);
        // Waiting for pbLoading to hide makes sure the score is read after the poll's answer has
        // been handled, not before.
        TestHost.waitUntil("its answer", () -> !loading.isShown());
        assertEquals("1 : 1", ((TextView) details.findViewById(R.id.score)).getText().toString());

        // Only visible items are collected, so menu entries hidden for this match do not count.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < details.menu.size(); i++) {
            if (details.menu.getItem(i).isVisible()) shown.add(details.menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("مشاركة"), shown);
        // Share builds a chooser whose wrapped intent carries the match page's address, which ends
        // with the match id 1103.
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals("http://www.sportsnews.example/Match/1103",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The home item finishes the screen.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void actionsThatTimeOutShowTheReloadPanelAndTappingItLoadsThem() throws Exception {
        ViewGroup actions;
        View reload;
        // The Silent scope covers opening the screen, so the first actions request hangs until it
        // times out. After the scope closes, the reload tap reaches the feed.
        try (Silent silent = new Silent("MatchActionsFeedBB")) {
            actions = list(openDetails("الشهب"), MatchActionsFragment.class);
            reload = ((View) actions.getParent()).findViewById(R.id.loReload);
            TestHost.waitUntil("the reload panel", reload::isShown);
        }
        // A failed load leaves the list empty.
        assertEquals(List.of(), TestHost.texts(actions));
        reload.performClick();
        TestHost.waitUntil("actions", () -> TestHost.texts(actions).contains("وليد البدري"));
        assertFalse(reload.isShown());
    }

    @Test
    public void actionsStillLoadingWhenTheScreenPausesLoadOnResume() throws Exception {
        MainActivity main = startMain();
        View page = matchesPage(main);
        TestHost.waitUntil("today's matches", () -> TestHost.texts(page).contains("الشهب"));
        row(page, "الشهب").performClick();
        ActivityController<MatchDetailsActivity> details;
        // Building and pausing happen while the actions request hangs, so the screen pauses with
        // that load unfinished. resume() runs after routing is restored and must start the load
        // again.
        try (Silent silent = new Silent("MatchActionsFeedBB")) {
            details = Robolectric.buildActivity(MatchDetailsActivity.class, shadowOf(main).getNextStartedActivity())
                    .setup().visible();
            details.pause();
        }
        details.resume();
        ViewGroup actions = list(details.get(), MatchActionsFragment.class);
        TestHost.waitUntil("actions", () -> TestHost.texts(actions).contains("وليد البدري"));
    }

    /** An icon id padded or empty, or an event without its minute yet, as a feed may send them. */
    @Test
    public void actionsAndMinutesWithPaddedOrEmptyNumbersShow() {
        TestHost.start();
        // Built directly, not from a row, so only matchId and date are set; the screen's fetches
        // for these lists go by that id.
        MatchVO match = new MatchVO();
        match.matchId = 1901;
        match.date = "2026-12-15 20:00:00";
        MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchDetailsActivity.class).putExtra("matchVO", match))
                .setup().visible().get();
        ViewGroup actions = list(details, MatchActionsFragment.class);
        TestHost.waitUntil("actions", () -> TestHost.texts(actions).contains("عادل السالم"));
        assertEquals(List.of("1'", "بداية المباراة", "10'", "عادل السالم"), TestHost.texts(actions));
        ViewGroup minutes = list(details, MatchMinByMinFragment.class);
        TestHost.waitUntil("minute by minute", () -> TestHost.texts(minutes).contains("تشكيلة الفريقين"));
        // An event sent without its minute is shown as 0'.
        assertEquals(List.of("0'", "تشكيلة الفريقين"), TestHost.texts(minutes.getChildAt(2)));
    }

    @Test
    public void aMatchWhoseDateDoesNotParseShowsButDoesNotOpen() throws Exception {
        MainActivity main = startMain();
        View page = matchesPage(main);
        TestHost.waitUntil("today's matches", () -> TestHost.texts(page).contains("الشهب"));
        // Answer serves only requests holding "day=2", the parameter the fetch for tab 0 carries.
        // The match's timestamp has no seconds, so it does not fit the yyyy-MM-dd HH:mm:ss pattern
        // used for kick-off times elsewhere in this test.
        try (Answer answer = new Answer("day=2", """
                <?xml version="1.0" encoding="utf-8"?>
                <Matches><Tour><TourID>1</TourID><TourName>الدوري الممتاز</TourName><matches><match>
                  <Matchid>1105</Matchid><timestamp>2026-12-16 21:00</timestamp>
                  <team1>الجبال</team1><team2>الرمال</team2><Team1Score>-</Team1Score><Team2Score>-</Team2Score>
                  <isLive>false</isLive><isPenalty>false</isPenalty>
                </match></matches></Tour></Matches>""")) {
            ((TabHost) page.findViewById(R.id.tabHost)).setCurrentTab(0);
            TestHost.waitUntil("tomorrow's match", () -> TestHost.texts(page).contains("الجبال"));
        }
        // The "-" score fields appear as "- : -", and the time is still shown.
        assertEquals(List.of("الجبال", "- : -", "21:00", "الرمال"), TestHost.texts(row(page, "الجبال")));
        row(page, "الجبال").performClick();
        // Because the date does not parse, the tap starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static MainActivity startMain() {
        // TestHost.start comes first so the environment is ready before MainActivity makes its
        // first request.
        TestHost.start();
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
    }

    /** Selects the main pager's matches tab and gives the matches page's view. */
    static View matchesPage(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MatchesFragment) return f.getView();
        }
        throw new AssertionError("no matches page");
    }

    /** The shown TextView with the text. */
    static TextView find(View view, String text) {
        // The search is depth-first and returns the first match in child order. contentEquals
        // compares the CharSequence directly, and isShown skips copies of the same text that are
        // hidden, for example on another day's tab. It returns null when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View row(View page, String team) {
        // Assumes the team's TextView sits directly in the row view.
        return (View) find(page, team).getParent();
    }

    static int count(String part) {
        try {
            // Counts logged request lines holding the text anywhere; the news tests' count instead
            // matches line ends. An IOException becomes an AssertionError, so the test fails
            // rather than erroring.
            return (int) TestHost.requests().stream().filter(line -> line.contains(part)).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the match in the row showing the team on the matches tab, as a tap does. */
    static MatchDetailsActivity openDetails(String team) {
        MainActivity main = startMain();
        View page = matchesPage(main);
        TestHost.waitUntil("today's matches", () -> TestHost.texts(page).contains(team));
        row(page, team).performClick();
        // The started intent is built without clearing the queue first, so it assumes the row tap
        // was the last start.
        return Robolectric.buildActivity(MatchDetailsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
    }

    /** The list of the match details page shown by the fragment. */
    static ViewGroup list(MatchDetailsActivity details, Class<?> page) {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            // Every details tab keeps its list under the same id, lvWall, so the fragment's class
            // is what picks the tab.
            if (page.isInstance(f)) return (ViewGroup) f.getView().findViewById(R.id.lvWall);
        }
        throw new AssertionError("no " + page);
    }

    /** Sends the requests whose address holds the text to the proxy, and the others where they went before. */
    private static ProxySelector routing(String part, Proxy proxy, ProxySelector before) {
        // URIs without the text fall through to the selector that was in place before, so only the
        // targeted feed is redirected.
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.toString().contains(part) ? List.of(proxy) : before.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // Failures are always passed on to the earlier selector, whichever proxy was
                // chosen.
                before.connectFailed(uri, address, e);
            }
        };
    }

    /** Answers the app's requests whose address holds the text with the body, from a server of its own. */
    static final class Answer implements AutoCloseable {
        /**
         * Captured when the field initialises, before the constructor installs the new selector,
         * so close() puts back the one that was really there before.
         */
        private final ProxySelector before = ProxySelector.getDefault();
        /**
         * Port 0 lets the system pick a free port on loopback; a backlog of 0 means the system
         * default.
         */
        private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

        Answer(String part, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The root context catches every request path, so each redirected request gets a 200
            // with the same body.
            server.createContext("/", exchange -> {
                // The length is the UTF-8 byte count, not the character count; each Arabic
                // character takes two bytes.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            ProxySelector.setDefault(routing(part, new Proxy(Proxy.Type.HTTP, server.getAddress()), before));
        }

        @Override
        public void close() {
            // The selector is restored before the server stops, so no new request is routed to a
            // stopped server.
            ProxySelector.setDefault(before);
            server.stop(0);
        }
    }

    /** Answers the app's requests whose address holds the text from a server that never answers. */
    static final class Silent implements AutoCloseable {
        private final ProxySelector before = ProxySelector.getDefault();
        /**
         * The socket is bound but never accepted. The system still completes connections into its
         * backlog of 50, so a client connects and then waits for a reply until its own timeout.
         */
        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        Silent(String part) throws IOException {
            ProxySelector.setDefault(routing(part, new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()), before));
        }

        @Override
        public void close() throws IOException {
            // The selector is restored first, then the socket is closed, which drops any
            // connection still waiting.
            ProxySelector.setDefault(before);
            server.close();
        }
    }
}
