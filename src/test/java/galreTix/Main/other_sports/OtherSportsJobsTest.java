/*
 * Drives the other-sports page of the main screen under Robolectric. startOnOtherSportsPage builds
 * MainActivity, moves the pager to item 5, takes the OtherSportsFragment's view and waits until
 * page one shows with 23 adapter items. Each test then scrolls the RecyclerView and counts entries
 * in TestHost.requests() for a given pageindex, taking one count before an action and one after,
 * to tell whether a page was fetched. The tests cover the row contents, the ad row at position 7,
 * appending page two near the end (23 to 28 items), rebinding a row to an empty item, and
 * returning to page one by swipe or by the reload bar.
 */
package galreTix.Main.other_sports;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.news.NewsDetailsActivity;
import galreTix.Main.other_sports.model.OtherSportsNewsItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 5 of the main pager: OtherSportsFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OtherSportsJobsTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    /**
     * Title of page one's first item. Its presence anywhere in the page's texts marks the first
     * load as finished, and later checks reuse it to confirm page one is back.
     */
    private static final String FIRST_TITLE = "منتخب كرة اليد يتأهل إلى نهائي البطولة العربية";

    /**
     * main, page and grid are all set by startOnOtherSportsPage and stay null until it runs, so
     * every test must call it (directly or through a helper) before using them.
     */
    private MainActivity main;
    private View page;
    private RecyclerView grid;

    /**
     * If no OtherSportsFragment is attached, page stays null and the findViewById below throws
     * NullPointerException. The final assertion fixes page one at 23 adapter items, the baseline
     * that the later counts of 28 build on.
     */
    private void startOnOtherSportsPage() {
        TestHost.start();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        // The loop never breaks, so if several fragments were OtherSportsFragment, the last one's
        // view would be kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OtherSportsFragment) {
                page = fragment.getView();
            }
        }
        grid = (RecyclerView) page.findViewById(R.id.recyclerView_newsList);
        // The item count is read only after the first title has shown, so the assertion sees the
        // loaded page and not an adapter that is still empty.
        TestHost.waitUntil("first page", () -> TestHost.texts(page).contains(FIRST_TITLE));
        assertEquals(23, grid.getAdapter().getItemCount());
    }

    /**
     * endsWith requires the index to end the line, so asking for "1" does not also count
     * pageindex=12 and asking for "2" does not count pageindex=12. Earlier requests from startup
     * or other tests cancel out because callers compare two counts.
     */
    private static long pageRequests(String pageIndex) throws IOException {
        return TestHost.requests().stream().filter(line -> line.endsWith("OtherSportsNews.aspx?pageindex=" + pageIndex)).count();
    }

    @Test
    public void gridShowsItemsAndAdLoadsNextPageNearEndAndOpensTappedItem() throws IOException {
        // The page-2 baseline is taken before the page is opened, so any page-2 request made while
        // the page starts would show up as a difference.
        TestHost.start();
        long secondPages = pageRequests("2");
        startOnOtherSportsPage();
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        List<String> texts = TestHost.texts(first);
        // The expected date text is formatted in the JVM's default time zone with a 12-hour clock
        // and an English AM/PM marker. The row must format the same instant the same way for the
        // list comparison to hold.
        String date = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date(1710410400000L));
        assertEquals(List.of(FIRST_TITLE, date), texts);
        // The picture loads asynchronously, so the test polls for a drawable rather than checking
        // it at once.
        TestHost.waitUntil("image", () -> ((ImageView) first.findViewById(R.id.postImage)).getDrawable() != null);

        // scrollToPosition only requests a layout, so the holder at position 7 may not exist yet;
        // the wait polls until it does.
        grid.scrollToPosition(7);
        TestHost.waitUntil("ad cell", () -> grid.findViewHolderForAdapterPosition(7) != null);
        View ad = grid.findViewHolderForAdapterPosition(7).itemView;
        assertNotNull(ad.findViewById(R.id.ad_showCase));
        // The ad row must span the grid's whole inner width: the grid width minus its left and
        // right padding.
        assertEquals(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(), ad.getWidth());

        // Far from the end nothing more was asked for; near the end the next page is added.
        assertEquals(secondPages, pageRequests("2"));
        // The scroll is far larger than the content, and RecyclerView stops at the end. Reaching
        // the last rows asks for the next page; 28 means five items were appended to the 23.
        grid.scrollBy(0, 100000);
        TestHost.waitUntil("second page", () -> grid.getAdapter().getItemCount() == 28);
        assertEquals(secondPages + 1, pageRequests("2"));

        grid.scrollToPosition(0);
        TestHost.waitUntil("first item", () -> grid.findViewHolderForAdapterPosition(0) != null);
        // Robolectric records the started intent instead of launching it, so
        // getNextStartedActivity returns it for the checks below. 131 is the post id the first
        // item's intent must carry, and the other_sports flag has to be true.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(131, open.getIntExtra(NewsDetailsActivity.BundleKey_POST_ID, 0));
        assertTrue(open.getBooleanExtra("other_sports", false));
    }

    /**
     * The ad cells sit between the articles: the eighth article follows the first ad. A row
     * bound again to an item with no title or picture shows neither.
     */
    @Test
    public void adsHideNoArticleAndARowBoundAgainKeepsNoOldTitleOrPicture() {
        // Position 7 is the ad, so position 8 must hold the eighth article. Finding that article's
        // title there shows the ad took a slot of its own rather than covering an article.
        startOnOtherSportsPage();
        grid.scrollToPosition(8);
        TestHost.waitUntil("the cell after the ad", () -> grid.findViewHolderForAdapterPosition(8) != null);
        assertTrue(TestHost.texts(grid.findViewHolderForAdapterPosition(8).itemView).contains("فريق الهوكي يتعادل في مباراة مثيرة"));

        grid.scrollToPosition(0);
        TestHost.waitUntil("first item", () -> grid.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.postImage);
        TestHost.waitUntil("image", () -> image.getDrawable() != null);
        OtherSportsNewsListAdapter adapter = (OtherSportsNewsListAdapter) grid.getAdapter();
        // Putting a fresh empty item into the adapter's list and binding it to the same holder
        // mimics a recycled row. The title must become empty and the drawable null, so nothing
        // from the previous binding remains.
        adapter.itemsList.set(0, new OtherSportsNewsItem());
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.postTitle)).getText().toString());
        assertNull(image.getDrawable());
    }

    /**
     * The swipe's spinner starts the refresh when its animation ends, which only drawn frames
     * bring about: this test draws them as a device does.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipeDownAndReloadStartAgainAtPageOne() throws IOException {
        // Real draw traversals are a static Robolectric switch. The finally turns it back off so
        // that later tests in the same JVM do not run with it on.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            swipeDownAndReload();
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    /**
     * Page two is loaded first, so the refresh has to drop the five extra items to get back to 23.
     */
    private void swipeDownAndReload() throws IOException {
        startOnOtherSportsPage();
        grid.scrollBy(0, 100000);
        TestHost.waitUntil("second page", () -> grid.getAdapter().getItemCount() == 28);
        grid.scrollToPosition(0);
        TestHost.waitUntil("top", () -> grid.findViewHolderForAdapterPosition(0) != null);
        // Baseline for page-1 requests. Each refresh below must add exactly one more.
        long firstPages = pageRequests("1");

        View swipe = page.findViewById(R.id.swipeRefreshContainer);
        // Dragging down the swipe container is what starts the refresh. The test then waits for
        // the count to fall back to 23 and for one new page-1 request.
        TestHost.drag(swipe, 10, 850);
        TestHost.waitUntil("page one again", () -> grid.getAdapter().getItemCount() == 23);
        assertEquals(firstPages + 1, pageRequests("1"));

        // Scrolling on asks for page 2, then page 3, which fails: the reload bar shows.
        grid.scrollBy(0, 100000);
        TestHost.waitUntil("second page", () -> grid.getAdapter().getItemCount() == 28);
        grid.scrollBy(0, 100000);
        View reload = page.findViewById(R.id.reloadBottomBar);
        // isShown is true only when the bar and all of its ancestors are visible, so this waits
        // until the failure is actually on screen.
        TestHost.waitUntil("reload bar", reload::isShown);
        // The reload starts again from page one, not from the failed page 3. That is why the
        // page-1 count rises by a second request and the grid returns to 23 items with the first
        // title.
        page.findViewById(R.id.imageButtonReload).performClick();
        TestHost.waitUntil("page one again", () -> grid.getAdapter().getItemCount() == 23);
        assertEquals(firstPages + 2, pageRequests("1"));
        assertTrue(TestHost.texts(page).contains(FIRST_TITLE));
    }
}
