/*
 * Adds SmsFragment to a bare AppCompatActivity with a one-step fragment transaction, then checks
 * that the last child of its main layout is an AdView and that each operator button starts a VIEW
 * intent with an sms: number and a message body.
 */
package galreTix.Main;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SMS shortcuts, added to an activity by a caller as a fragment (nothing in the app adds it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmsFragmentTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    @Test
    public void operatorButtonsOpenMessagingWithNumberAndBodyAndAdSitsAtBottom() {
        TestHost.start();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, because AppCompat views need an AppCompat theme when they
        // are inflated.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().visible().get();
        SmsFragment fragment = new SmsFragment();
        // commitNow attaches the fragment at once, so getView is non-null on the following lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup loMain = (ViewGroup) fragment.getView().findViewById(R.id.loMain);
        assertTrue(loMain.getChildAt(loMain.getChildCount() - 1) instanceof AdView);

        // Parallel arrays: clicking buttons[i] must produce numbers[i] as the intent data and
        // bodies[i] in sms_body.
        int[] buttons = {R.id.zain, R.id.mobili, R.id.stc};
        String[] numbers = {"sms:97777", "sms:615261", "sms:89499"};
        String[] bodies = {"1", "14", "1"};
        for (int i = 0; i < buttons.length; i++) {
            fragment.getView().findViewById(buttons[i]).performClick();
            // Each click's started intent is consumed in order; a button that started nothing
            // would leave null here and fail the test.
            Intent sms = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sms.getAction());
            assertEquals(numbers[i], sms.getDataString());
            assertEquals(bodies[i], sms.getStringExtra("sms_body"));
        }
    }
}
