/*
 * Opens MainActivity in Arabic, moves the main pager to the albums page and waits for album titles
 * and the first cover. It then taps the first album, builds AlbumActivity from the started intent,
 * and checks the photo pager against its thumbnail strip, the share chooser and the Up button. A
 * thumbnail counts as selected when it has a color filter.
 */
package galreTix.Main.albums;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 4 of the main pager: AlbumsFragment with AlbumsFragmentMobile, and AlbumActivity, on a device set to Arabic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
public class AlbumsJobsTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    private static View find(View view, Predicate<View> what) {
        // Returns the first visible view that matches, testing a parent before its children, or
        // null when nothing matches.
        if (view.isShown() && what.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void albumsWithCoversOpenAPhotoPagerWithThumbStripShareAndUp() {
        TestHost.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        View page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // If no AlbumsFragment is found, page stays null and the wait below fails with an
            // exception.
            if (fragment instanceof AlbumsFragment) {
                page = fragment.getView();
            }
        }
        // An effectively final copy, so the lambdas below can capture it.
        View albums = page;
        TestHost.waitUntil("album titles", () -> TestHost.texts(albums).contains("صور تدريبات المنتخب"));
        // The first visible text on the page must be the first album's title, which fixes the
        // feed's order on screen.
        assertEquals("صور مباراة القمة", TestHost.texts(albums).get(0));
        ListView list = (ListView) albums.findViewById(R.id.lvWall);
        // Row 0 exists because the list has been laid out in a visible window.
        View row = list.getChildAt(0);
        // Covers load asynchronously, so the test waits for a drawable before tapping the row.
        TestHost.waitUntil("album cover", () -> ((ImageView) row.findViewById(R.id.thumb)).getDrawable() != null);

        // Passes the row, position 0 and the adapter's id, as a real tap would.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().visible().get();
        View screen = album.getWindow().getDecorView();
        ViewPager pager = (ViewPager) album.findViewById(R.id.vpAlbum);
        LinearLayout thumbs = (LinearLayout) album.findViewById(R.id.loThumbs);
        TestHost.waitUntil("first photo title", () -> TestHost.texts(pager).contains("صور مباراة القمة (1)"));
        // Three photos, with one thumbnail per photo; only the first is highlighted at the start.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, thumbs.getChildCount());
        assertNotNull(((ImageView) thumbs.getChildAt(0)).getColorFilter());

        // The strip follows the pager...
        pager.setCurrentItem(1);
        // Paging to photo 2 moves the highlight to its thumbnail and removes it from the first.
        TestHost.waitUntil("second photo", () -> ((ImageView) thumbs.getChildAt(1)).getColorFilter() != null);
        assertNull(((ImageView) thumbs.getChildAt(0)).getColorFilter());
        // ...and a tapped thumbnail moves the pager.
        thumbs.getChildAt(2).performClick();
        // The tap moves the pager synchronously, so the new position can be read right away.
        assertEquals(2, pager.getCurrentItem());
        TestHost.waitUntil("third photo title", () -> TestHost.texts(pager).contains("صور مباراة القمة (3)"));
        assertNull(((ImageView) thumbs.getChildAt(1)).getColorFilter());

        // The share item sends the album's URL.
        View share = find(screen, v -> v instanceof TextView && "مشاركة".contentEquals(((TextView) v).getText()));
        share.performClick();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        // The SEND intent arrives wrapped in a chooser and is read back from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.scorefeed.example/albums/10", send.getStringExtra(Intent.EXTRA_TEXT));

        // Up goes back.
        Toolbar bar = (Toolbar) find(screen, v -> v instanceof Toolbar);
        find(bar, v -> v instanceof ImageButton).performClick();
        assertTrue(album.isFinishing());
    }
}
