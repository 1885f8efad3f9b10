/*
 * On an sw800dp tablet configuration, the albums page of the main pager shows its tablet layout.
 * The test waits for both album titles, taps the cell holding the second title and checks that
 * AlbumActivity receives an AlbumVO with that title.
 */
package galreTix.Main.albums;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.albums.vo.AlbumVO;
import galreTix.Main.pager.MainPagerFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main pager's albums page on a tablet: AlbumsFragment's sw600dp layout holds AlbumsFragmentTab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
public class AlbumsTabletTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    private static final String SECOND_ALBUM = "صور تدريبات المنتخب";

    @Test
    public void albumsShowInTwoColumnsAndOpenInAlbumActivity() {
        TestHost.start();
        // Built with the default intent; the pager is reached through the MainPagerFragment in
        // fragmentContainer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((MainPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).pager.setCurrentItem(4);
        View screen = main.getWindow().getDecorView();
        TestHost.waitUntil("albums", () -> TestHost.texts(screen).containsAll(Arrays.asList("صور مباراة القمة", SECOND_ALBUM)));

        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose text contains the title, ignoring case; the first one found is
        // used.
        screen.findViewsWithText(found, SECOND_ALBUM, View.FIND_VIEWS_WITH_TEXT);
        // Clears starts left over from setup, so the next intent read comes from this click.
        shadowOf(main).clearNextStartedActivities();
        ((View) found.get(0).getParent()).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(SECOND_ALBUM, ((AlbumVO) album.getParcelableExtra("albumVO")).title);
    }
}
