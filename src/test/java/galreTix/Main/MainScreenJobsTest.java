/*
 * Runs MainActivity under Robolectric on a 360x640 dp xhdpi screen, where one dp is two pixels, so
 * ad sizes are checked in pixels. Each test launches the activity after TestHost.start, then
 * inspects views, the interstitial held by BaseActivity, toasts and the finishing flag, advancing
 * the main looper by fixed amounts so delayed work can run.
 */
package galreTix.Main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's ads, its test buttons and back to exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenJobsTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    private MainActivity launch() {
        TestHost.start();
        // setup takes the activity through create, start and resume, and visible attaches its
        // window so its views can be measured and clicked.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
    }

    @Test
    public void bannersInterstitialsAndCrashButtonGoThroughTheStandIns() {
        MainActivity main = launch();
        ViewGroup bottom = (ViewGroup) main.findViewById(R.id.lo_MainAd);
        assertEquals(1, bottom.getChildCount());
        // A 320x50 dp banner measures 640x100 pixels at xhdpi.
        assertTrue(TestHost.hasAd(bottom, 640, 100));
        View screen = main.getWindow().getDecorView();
        // The list ad appears later, so the test polls for it; 300x250 dp is 600x500 pixels.
        TestHost.waitUntil("a 300x250 ad in a list", () -> TestHost.hasAd(screen, 600, 500));

        BaseActivity base = main;
        for (int button : new int[] {R.id.button_ROS_OTP, R.id.button_ROS_OTP_smart, R.id.button_googleAd}) {
            InterstitialAd before = base.mInterstitialAd;
            main.findViewById(button).performClick();
            // Each button must replace the interstitial with a new one that starts loading at
            // once.
            assertNotSame(before, base.mInterstitialAd);
            assertTrue(base.mInterstitialAd.isLoading());
            // Five seconds of looper time let the load end with the ad neither loading nor loaded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(base.mInterstitialAd.isLoading());
            assertFalse(base.mInterstitialAd.isLoaded());
        }

        RuntimeException crash = assertThrows(RuntimeException.class,
                () -> main.findViewById(R.id.buttonNotificationTest).performClick());
        // The crash button throws straight out of performClick with exactly this message.
        assertEquals("This is a crash", crash.getMessage());
    }

    @Test
    public void secondBackWithinThreeSecondsExits() {
        MainActivity main = launch();
        main.onBackPressed();
        assertEquals("اضغط مرة اخرى للخروج", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After three seconds the first press no longer counts, so the next press only shows a
        // second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // A press immediately after that one finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rotationKeepsOnePagerWithItsPagesAndBackStillExits() {
        TestHost.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible();
        // The qualifiers switch to landscape before recreate, so the rebuilt activity loads
        // landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity main = controller.recreate().get();
        TestHost.waitUntil("home news titles in the pager",
                () -> TestHost.texts(main.mainPagerFragment.pager).contains(StartTest.FIRST_HOME_TITLE));

        // The first press shows the toast and the second, immediate press exits, which shows the
        // rebuilt activity still handles back.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
