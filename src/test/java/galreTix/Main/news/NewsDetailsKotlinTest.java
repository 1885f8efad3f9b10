/*
 * Starts NewsDetailsKotlin from an explicit intent with no extras. It checks only that the root of
 * the content view is a LinearLayout, which shows the activity inflated its layout while being
 * created and shown.
 */
package galreTix.Main.news;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import galreTix.Main.TestHost;

import static org.junit.Assert.assertTrue;

/** The Kotlin screen, started by its intent as the manifest declares it (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsDetailsKotlinTest {

    @After
    public void settle() {
        // Runs after the test, pass or fail, as in every test class here.
        TestHost.settle();
    }

    @Test
    public void showsItsLayout() {
        TestHost.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsKotlin.class);
        NewsDetailsKotlin screen = Robolectric.buildActivity(NewsDetailsKotlin.class, intent).setup().visible().get();
        // android.R.id.content holds what setContentView installed, so child 0 is the layout's
        // root.
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }
}
