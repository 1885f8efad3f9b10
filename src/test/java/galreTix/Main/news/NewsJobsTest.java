/*
 * Drives the news lists and the article screen through MainActivity, TourPagerActivity,
 * SplashActivity and NewsDetailsActivity. Asynchronous loads are waited on, and request lines from
 * TestHost.requests are counted to prove that a feed was fetched exactly once, or once more.
 * Helpers find a TextView by exact text, climb to the ancestor that holds the click listener, and
 * read a screen's title and a row's trailing icon. whileLoading blocks the AsyncTask executor so
 * that a load is still pending when a screen pauses.
 */
package galreTix.Main.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.SplashActivity;
import galreTix.Main.TestHost;
import galreTix.Main.pager.TourPagerActivity;
import galreTix.Main.tours.vo.TourVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news jobs end to end: the home list, a tournament's list, the article screen and a pushed
 * article, fed by the feed stand-in (stubs/feed-server/data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NewsJobsTest {

    @After
    public void settle() {
        // Runs after every test, pass or fail, to wind down what TestHost.start began.
        TestHost.settle();
    }

    /**
     * The home feed's titles in list order; the previous/next test relies on this order for
     * wrapping.
     */
    static final String[] HOME = {
            "الفريق الأحمر يفوز على ضيفه بهدفين نظيفين في الدوري",
            "مدرب المنتخب يعلن قائمة اللاعبين لمباراة الأسبوع المقبل",
            "إصابة قائد الفريق تبعده عن الملاعب ثلاثة أسابيع",
            "النادي يتعاقد مع مهاجم جديد لمدة أربعة مواسم",
            "تعادل مثير في قمة الجولة العاشرة من البطولة"};

    /**
     * Compared exactly, including the newline and the space after it.
     */
    static final String LOAD_ERROR = "حدث خطأ أثناء التحميل.\n برجاء المحاولة مرة أخرى";

    @Test
    public void homeNewsShowsHeaderAndDoubleRowsWithDatesAndIconsAndPullRefetches() throws Exception {
        TestHost.start();
        MainActivity main = startMain();
        View list = fragment(main, NewsListFragmentMobileRev.class).getView().findViewById(R.id.lvNewsList);
        // Waiting for the last title means the whole list has been bound.
        TestHost.waitUntil("home news", () -> TestHost.texts(list).contains(HOME[4]));

        List<String> texts = TestHost.texts(list);
        for (String title : HOME) {
            assertTrue(title, texts.contains(title));
        }
        assertTrue(texts.contains("الخميس 14 مارس 2024"));
        assertTrue(texts.contains("الأحد 10 مارس 2024"));
        // The first row has no right compound drawable. The others are compared by ConstantState,
        // because each getDrawable call gives a new object, while drawables from one resource
        // share a constant state.
        assertNull(icon(list, HOME[0]));
        assertSame(drawable(R.drawable.mohadasicon), icon(list, HOME[1]).getConstantState());
        assertSame(drawable(R.drawable.khasicon), icon(list, HOME[2]).getConstantState());
        assertSame(drawable(R.drawable.khasicon), icon(list, HOME[3]).getConstantState());
        assertSame(drawable(R.drawable.mohadasicon), icon(list, HOME[4]).getConstantState());

        // The request count and the current adapter are taken before the pull, so the checks below
        // can see a new fetch and a new adapter.
        int fetched = count("/Android/HPFeaturedNews.aspx");
        Object shown = ((ListView) list).getAdapter();
        // A 400 px drag down from near the top triggers the list's refresh.
        TestHost.drag(list, 20, 420);
        TestHost.waitUntil("the refetch", () -> count("/Android/HPFeaturedNews.aspx") == fetched + 1);
        // A new adapter object proves the rows were rebuilt from the refetch, not left over from
        // before.
        TestHost.waitUntil("the refetched rows", () -> ((ListView) list).getAdapter() != shown
                && TestHost.texts(list).contains(HOME[4]));
    }

    @Test
    public void tournamentPagerFirstPageShowsThatTournamentsNews() throws Exception {
        TestHost.start();
        // The exact path and query the tournament news page asks for: page 1, 30 items, tournament
        // 1.
        String feed = "/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=1&tourid=1";
        int before = count(feed);
        View list = tourNewsList(1);
        TestHost.waitUntil("tournament news", () -> TestHost.texts(list)
                .contains("انطلاق الجولة الأولى من الدوري المحلي وسط حضور جماهيري كبير"));
        assertTrue(TestHost.texts(list).contains("الخميس 14 مارس 2024"));
        // Exactly one more request shows that opening the pager fetches this page once.
        assertEquals(before + 1, count(feed));
    }

    @Test
    public void failedListFeedShowsErrorViewAndReloadFetchesAgain() throws Exception {
        TestHost.start();
        // The stand-in has no news feed for tournament 99: it answers 404.
        String feed = "/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=1&tourid=99";
        int before = count(feed);
        // The error bar sits outside the list, so the search starts from the root view.
        View page = tourNewsList(99).getRootView();
        TestHost.waitUntil("the error view", () -> page.findViewById(R.id.reloadBottomBar).isShown());
        assertTrue(TestHost.texts(page).contains(LOAD_ERROR));
        assertEquals(before + 1, count(feed));

        page.findViewById(R.id.imageButtonReload).performClick();
        // The reload makes exactly one more request. The feed still fails, so the error view comes
        // back.
        TestHost.waitUntil("the second fetch", () -> count(feed) == before + 2);
        TestHost.waitUntil("the error view again", () -> page.findViewById(R.id.reloadBottomBar).isShown());
    }

    @Test
    public void articleOpensFromItsRowWithContentShareImageRelatedAndCache() throws Exception {
        TestHost.start();
        MainActivity main = startMain();
        View list = fragment(main, NewsListFragmentMobileRev.class).getView().findViewById(R.id.lvNewsList);
        TestHost.waitUntil("home news", () -> TestHost.texts(list).contains(HOME[0]));

        // clickable climbs from the title to the row view that carries the listener.
        clickable(list, HOME[0]).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // A copy is started, so the intent in open stays as the list built it for reopening below.
        NewsDetailsActivity details = startDetails(new Intent(open));
        View screen = details.getWindow().getDecorView();
        TestHost.waitUntil("the article", () -> HOME[0].equals(title(screen)));

        List<String> texts = TestHost.texts(screen);
        assertTrue(texts.contains("كتب : محرر الموقع"));
        assertTrue(texts.contains("الإثنين 11 مارس 2024"));
        // The article screen also lists a related article, shown with its own date.
        assertTrue(texts.contains(HOME[1]));
        assertTrue(texts.contains("الثلاثاء 12 مارس 2024"));
        WebView body = screen.findViewById(R.id.wvContent);
        // The shadow records the last loadDataWithBaseURL call, whose data holds the article text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("نص تجريبي للخبر"));
        ImageView image = screen.findViewById(R.id.ivImage);
        TestHost.waitUntil("the image", () -> image.getDrawable() != null);

        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps a send intent whose text is the article's address, ending in its id
        // 101.
        assertEquals("http://www.news.example/news/101",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        image.performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageFullActivity.class.getName(), full.getComponent().getClassName());
        ImageFullActivity fullActivity = Robolectric.buildActivity(ImageFullActivity.class, full).setup().get();
        // The full-image screen gets the article image's address under "url".
        assertEquals("http://www.scorefeed.example/img/news1.png", full.getStringExtra("url"));
        // The full-image screen's only view is its ImageView, child 0 of the content view.
        ImageView fullImage = (ImageView) ((ViewGroup) fullActivity.findViewById(android.R.id.content)).getChildAt(0);
        TestHost.waitUntil("the full image", () -> fullImage.getDrawable() != null);

        clickable(screen, HOME[1]).performClick();
        // Tapping the related title starts another article screen, checked by startDetails.
        NewsDetailsActivity related = startDetails(shadowOf(details).getNextStartedActivity());
        View relatedScreen = related.getWindow().getDecorView();
        TestHost.waitUntil("the related article", () -> HOME[1].equals(title(relatedScreen)));

        // Opened again, the article shows from the cache at once, without the progress bar.
        NewsDetailsActivity again = Robolectric.buildActivity(NewsDetailsActivity.class, new Intent(open)).setup().get();
        assertEquals(HOME[0], title(again.getWindow().getDecorView()));
        assertEquals(View.GONE, again.findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void previousAndNextStepThroughTheWholeList() throws Exception {
        TestHost.start();
        MainActivity main = startMain();
        View list = fragment(main, NewsListFragmentMobileRev.class).getView().findViewById(R.id.lvNewsList);
        TestHost.waitUntil("home news", () -> TestHost.texts(list).contains(HOME[4]));

        // Starts from the last row so that next has to wrap.
        clickable(list, HOME[4]).performClick();
        NewsDetailsActivity details = startDetails(shadowOf(main).getNextStartedActivity());
        View screen = details.getWindow().getDecorView();
        TestHost.waitUntil("the last article", () -> HOME[4].equals(title(screen)));

        // Next from the last article wraps to the first; previous from the first wraps back to the
        // last; previous once more steps to the one before it.
        screen.findViewById(R.id.button_nextNewItem).performClick();
        TestHost.waitUntil("the first article", () -> HOME[0].equals(title(screen)));
        screen.findViewById(R.id.button_previousNewItem).performClick();
        TestHost.waitUntil("the last article again", () -> HOME[4].equals(title(screen)));
        screen.findViewById(R.id.button_previousNewItem).performClick();
        TestHost.waitUntil("the one before it", () -> HOME[3].equals(title(screen)));
    }

    @Test
    public void failedArticleShowsErrorAndReloadLoadsAgain() throws Exception {
        TestHost.start();
        // The stand-in has no article 999: it answers 404.
        String feed = "/Champions/feed.aspx?lang=1&NewsID=999";
        // The count is taken first so that only this test's requests for article 999 are counted.
        int before = count(feed);
        // Only create() is run; MainActivity already passes "news_id" on to the article screen at
        // that stage.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("news_id", "999")).create().get();
        NewsDetailsActivity details = startDetails(shadowOf(main).getNextStartedActivity());
        View screen = details.getWindow().getDecorView();
        TestHost.waitUntil("the error text", () -> TestHost.texts(screen).contains(LOAD_ERROR));
        assertTrue(screen.findViewById(R.id.reloadBottomBar).isShown());
        assertEquals(before + 1, count(feed));

        screen.findViewById(R.id.imageButtonReload).performClick();
        TestHost.waitUntil("the second load", () -> count(feed) == before + 2);
        TestHost.waitUntil("the error text again", () -> TestHost.texts(screen).contains(LOAD_ERROR));
    }

    @Test
    public void pushedNewsIdOpensItsArticleThroughSplashAndMain() throws Exception {
        TestHost.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(context(), SplashActivity.class).putExtra("news_id", "104")).setup().get();
        // The main looper is advanced 3 seconds so Splash's delayed hand-off to MainActivity runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).create().get();
        NewsDetailsActivity details = startDetails(shadowOf(main).getNextStartedActivity());
        View screen = details.getWindow().getDecorView();
        // Article 104 is the fourth home row, so its title is HOME[3].
        TestHost.waitUntil("the pushed article", () -> HOME[3].equals(title(screen)));
    }

    /** Tournament 13's feed: the fourth item has no ID, and only the second and third have a status. */
    static final String[] TOUR13 = {
            "المنتخب الأولمبي يبدأ معسكره الإعدادي",
            "الحارس الدولي يجدد عقده لموسمين",
            "حوار مع مدرب الفريق قبل المباراة الحاسمة",
            "تابعوا ملخص الجولة كاملا",
            "الاتحاد يعلن موعد انطلاق الموسم الجديد"};

    @Test
    public void recycledRowsShowOnlyTheirOwnItemsAndATapPassesItsPlaceInTheIds() throws Exception {
        TestHost.start();
        View list = tourNewsList(13);
        TestHost.waitUntil("tournament 13 news", () -> TestHost.texts(list).contains(TOUR13[4]));

        // The HeaderViewListAdapter is unwrapped, so getView can be called directly with a chosen
        // convertView.
        ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
        ViewGroup parent = (ViewGroup) list;
        // A row holds more than one item. The view built for position 1, whose items carry status
        // icons, is passed as convertView for position 2, whose items carry none, so stale icons
        // would show. It is then reused for position 0, whose single item must appear.
        View row = adapter.getView(2, adapter.getView(1, null, parent), parent);
        assertNull(icon(row, TOUR13[3]));
        assertNull(icon(row, TOUR13[4]));
        assertNotNull(textView(adapter.getView(0, row, parent), TOUR13[0]));

        clickable(list, TOUR13[4]).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The fourth item has no ID, yet the page index passed with the tap must still point at
        // the fifth item's id, 1305, in the passed id list.
        ArrayList<Integer> ids = open.getIntegerArrayListExtra(NewsDetailsActivity.BundleKey_POST_IDS);
        assertEquals(1305, (int) ids.get(open.getIntExtra(NewsDetailsActivity.BundleKey_PAGE, -1)));
    }

    @Test
    public void homeListAndArticlePausedWhileLoadingLoadOnResume() throws Exception {
        TestHost.start();
        // The main screen is set up and paused while the executor is held, so its home feed load
        // is unfinished at pause. resume() runs after release and must still end with the rows
        // shown.
        ActivityController<MainActivity> main = whileLoading(() -> Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class)).setup().visible().pause()).resume();
        View list = fragment(main.get(), NewsListFragmentMobileRev.class).getView().findViewById(R.id.lvNewsList);
        TestHost.waitUntil("home news", () -> TestHost.texts(list).contains(HOME[4]));

        // The same check is repeated for the article screen, using an intent shaped like the one
        // the lists build.
        ActivityController<NewsDetailsActivity> details = whileLoading(() -> Robolectric.buildActivity(NewsDetailsActivity.class,
                article(1303, 0, 1303)).setup().visible().pause()).resume();
        View screen = details.get().getWindow().getDecorView();
        TestHost.waitUntil("the article", () -> TOUR13[2].equals(title(screen)));
    }

    @Test
    public void articleBodyKeepsTheTextAroundImagesAndScriptOnlyForVideo() throws Exception {
        TestHost.start();
        // Article 1301 comes first in the ids and is a video: JavaScript is on, and file access
        // stays off.
        View screen = startDetails(article(1301, 0, 1301, 1302)).getWindow().getDecorView();
        TestHost.waitUntil("the video article", () -> TOUR13[0].equals(title(screen)));
        WebView body = screen.findViewById(R.id.wvContent);
        assertTrue(body.getSettings().getJavaScriptEnabled());
        assertFalse(body.getSettings().getAllowFileAccess());

        screen.findViewById(R.id.button_nextNewItem).performClick();
        TestHost.waitUntil("the next article", () -> TOUR13[1].equals(title(screen)));
        // The next article is not a video: JavaScript is turned off again on the same WebView, img
        // tags are dropped, and the text around them is kept.
        assertFalse(body.getSettings().getJavaScriptEnabled());
        String data = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("وقع الحارس الدولي على عقده الجديد اليوم."));
        assertFalse(data.contains("<img"));
    }

    /**
     * Runs the steps while the app's background work waits behind a held task, so a feed they
     * start is still loading when they end.
     */
    static <T> T whileLoading(Supplier<T> steps) {
        // AsyncTask.execute(Runnable) uses the serial executor, so every later task queues behind
        // this blocked one until the latch opens.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            return steps.get();
        } finally {
            // Released in finally, so the executor is freed even when the steps throw.
            held.countDown();
        }
    }

    /** The article screen's intent as the lists build it. */
    private static Intent article(int postId, int page, Integer... ids) {
        // The ids go in as an ArrayList<Integer>, so getIntegerArrayListExtra can read them back.
        return new Intent(context(), NewsDetailsActivity.class)
                .putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId)
                .putExtra(NewsDetailsActivity.BundleKey_PAGE, page)
                .putExtra(NewsDetailsActivity.BundleKey_POST_IDS, new ArrayList<>(java.util.Arrays.asList(ids)));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity as SplashActivity hands off to it without a push. */
    private static MainActivity startMain() {
        Intent intent = new Intent(context(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    private static NewsDetailsActivity startDetails(Intent intent) {
        // The target is checked before building, so a tap that opened some other screen fails here
        // with a clear message.
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().visible().get();
    }

    /** The tournament's pager as MainActivity.gotoTour opens it; returns its news page's list. */
    private static View tourNewsList(int tourId) {
        // An empty logo address, because only the id matters for the news feed.
        TourVO tour = new TourVO("الدوري", tourId, "", 1, true);
        Intent intent = new Intent(context(), TourPagerActivity.class).putExtra("tourVO", tour);
        TourPagerActivity activity = Robolectric.buildActivity(TourPagerActivity.class, intent).setup().visible().get();
        return fragment(activity, NewsListFragmentMobileRev.class).getView().findViewById(R.id.lvNewsList);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The first attached fragment of the type is returned; none ends the test with an
        // AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** How many requests the stand-in received whose path and query end so. */
    private static int count(String request) {
        // Counts only lines ending with the given path and query, so tournament 1 does not also
        // count tournaments 13 or 99.
        List<String> lines;
        try {
            lines = TestHost.requests();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        int n = 0;
        for (String line : lines) {
            // Uses endsWith rather than contains, so a longer query with the same start is not
            // counted.
            if (line.endsWith(request)) {
                n++;
            }
        }
        return n;
    }

    private static TextView textView(View view, String text) {
        // Depth-first with an exact string match and no visibility check; returns null when
        // nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest view around the text that the app gave a click listener. */
    private static View clickable(View root, String text) {
        View view = textView(root, text);
        // Climbs parent by parent until it reaches a view that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String title(View screen) {
        // Every article screen keeps its title in tvTitle.
        return ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The icon shown after the title (the drawable the app sets on the right). */
    private static Drawable icon(View root, String title) {
        // Compound drawables come in left, top, right, bottom order, so index 2 is the one on the
        // right.
        return textView(root, title).getCompoundDrawables()[2];
    }

    private static Drawable.ConstantState drawable(int id) {
        // The same resource always yields the same ConstantState, which is what the icon checks
        // compare against.
        return context().getResources().getDrawable(id).getConstantState();
    }
}
