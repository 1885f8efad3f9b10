/*
 * Adds YallaFitnessFragment to a themed AppCompatActivity and walks through one scenario. The
 * first page of fitness news loads, a tap opens an article, and a pull refetches page 1. Two
 * scrolls then load page 2 and a failing page 3, and the reload panel retries it. Progress is
 * measured by counting request-log lines that end with the page URL plus an index, so every step
 * must add exactly one request.
 */
package galreTix.Main.news.other;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.news.NewsDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Yalla Fitness, added to an activity by a caller as a fragment (nothing in the app adds it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YallaFitnessFragmentTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    /**
     * An index number is appended to this prefix, and because count matches with endsWith, PAGE +
     * "1" does not match index=11.
     */
    private static final String PAGE = "/Android/FitnessNews.aspx?Count=10&index=";

    @Test
    public void fitnessNewsOpenRefreshPageAndReload() throws Exception {
        TestHost.start();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().visible().get();
        YallaFitnessFragment fragment = new YallaFitnessFragment();
        // No arguments are set here, unlike NewsListFragment, which is handed a tourId.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View screen = host.getWindow().getDecorView();
        // Both views are taken from the fragment's own view before any page has loaded.
        View list = fragment.getView().findViewById(R.id.lvWall);
        View reload = fragment.getView().findViewById(R.id.loReload);
        TestHost.waitUntil("page 1", () -> TestHost.texts(screen).contains("أهمية شرب الماء قبل التمرين وبعده"));

        // Tapping an article opens it in the article screen with the list's ids.
        ((View) find(screen, "أهمية شرب الماء قبل التمرين وبعده").getParent()).performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        // Post 142 is the second of the ten ids that page 1 holds, and the whole list, 141 to 150,
        // is passed in that order with page 1.
        assertEquals(142, article.getIntExtra(NewsDetailsActivity.BundleKey_POST_ID, 0));
        assertEquals(1, article.getIntExtra(NewsDetailsActivity.BundleKey_PAGE, -1));
        assertEquals(new ArrayList<>(Arrays.asList(141, 142, 143, 144, 145, 146, 147, 148, 149, 150)),
                article.getIntegerArrayListExtra(NewsDetailsActivity.BundleKey_POST_IDS));

        // Pulling the list down refetches page 1.
        long page1 = count(PAGE + "1"), page2 = count(PAGE + "2"), page3 = count(PAGE + "3");
        TestHost.drag(list, 20, 600);
        TestHost.waitUntil("page 1 again", () -> count(PAGE + "1") == page1 + 1 && TestHost.texts(screen).contains("أهمية شرب الماء قبل التمرين وبعده"));

        // Scrolling to the end loads page 2; at its end page 3 fails and the reload panel shows.
        int rows = ((ListView) list).getCount();
        // A drag from 1000 to -9000 flings past the end of the list, which requests the next page.
        TestHost.drag(list, 1000, -9000);
        TestHost.waitUntil("page 2", () -> count(PAGE + "2") == page2 + 1 && ((ListView) list).getCount() > rows);
        // Page 2's rows are added below; the list stays where it was scrolled to.
        assertTrue(((ListView) list).getFirstVisiblePosition() > 0);
        TestHost.drag(list, 1000, -9000);
        TestHost.waitUntil("page 2 at the end, page 3 failed",
                () -> TestHost.texts(screen).contains("تمرين الحبل يحرق السعرات بسرعة") && reload.isShown());
        // By the time the reload panel shows, page 3 has been requested exactly once.
        assertEquals(page3 + 1, count(PAGE + "3"));

        // The reload panel tries again.
        reload.performClick();
        // The panel shows again because the retried page 3 fails too.
        TestHost.waitUntil("page 3 again", () -> count(PAGE + "3") == page3 + 2 && reload.isShown());
    }

    private static long count(String request) {
        try {
            return TestHost.requests().stream().filter(line -> line.endsWith(request)).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static TextView find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException if nothing under root contains the text.
        return (TextView) found.get(0);
    }
}
