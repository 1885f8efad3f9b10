/*
 * Seeds the default shared preferences with two favourite tournaments, stored as a Gson JSON array
 * under "favTours", and opens the favourites screen from the main screen's menu item. It then
 * checks that both tournaments are listed. It drives the first row: tapping its name starts the
 * tournament pager with that tournament, and its delete button rewrites the stored array and drops
 * the row from the screen. TestHost.start opens the test and TestHost.settle runs after it.
 */
package galreTix.Main.fav;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.pager.TourPagerActivity;
import galreTix.Main.tours.vo.TourVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites: reached from the main screen's favourites item (BaseActivity.gotoFav). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavActivityTest {

    /**
     * Runs after every test, including a failing one, so whatever TestHost.start began is wound
     * down before the next test.
     */
    @After
    public void settle() {
        TestHost.settle();
    }

    @Test
    public void listsStoredToursOpensOneAndDeletesOne() {
        TestHost.start();
        // The two tournaments differ in tourId (1 and 2) and in the last flag, so later assertions
        // can tell which one a row or intent carries.
        TourVO league = new TourVO("الدوري الممتاز", 1, "http://www.scorefeed.example/img/logo_tour_1.png", 1, true);
        TourVO cup = new TourVO("كأس البطولة", 2, "http://www.scorefeed.example/img/logo_tour_2.png", 1, false);
        // commit() writes synchronously, so the JSON is in place before MainActivity and
        // FavActivity read the preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("favTours", new Gson().toJson(Arrays.asList(league, cup))).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops anything main queued while starting, so the next getNextStartedActivity is the
        // intent the menu click produces.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_fav);
        Intent favIntent = shadowOf(main).getNextStartedActivity();
        // Built from the intent the menu item started, so FavActivity sees exactly the extras the
        // main screen puts on it.
        FavActivity fav = Robolectric.buildActivity(FavActivity.class, favIntent).setup().visible().get();
        View screen = fav.getWindow().getDecorView();
        assertTrue(TestHost.texts(screen).containsAll(Arrays.asList("البطولات المفضلة", league.tourName, cup.tourName)));

        // Tapping a name opens that tournament.
        View firstRow = ((ViewGroup) fav.findViewById(R.id.lo)).getChildAt(0);
        firstRow.findViewById(R.id.name).performClick();
        // The tournament pager start is read through main's shadow.
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(TourPagerActivity.class.getName(), tour.getComponent().getClassName());
        // tourId 1 shows the row handed over the first stored tournament, the league.
        assertEquals(1, ((TourVO) tour.getParcelableExtra("tourVO")).tourId);

        // The row's delete button removes the tournament from the preference and the list.
        firstRow.findViewById(R.id.btnDelete).performClick();
        // The "[]" default turns a missing key into an empty array, so the length check fails
        // cleanly instead of with a null.
        TourVO[] stored = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(fav)
                .getString("favTours", "[]"), TourVO[].class);
        assertEquals(1, stored.length);
        assertEquals(2, stored[0].tourId);
        // The texts are collected again because the earlier list was taken before the delete.
        List<String> texts = TestHost.texts(screen);
        assertTrue(texts.contains(cup.tourName));
        assertFalse(texts.contains(league.tourName));
    }
}
