/*
 * Checks that the About screen, started directly by an explicit intent, shows its description text
 * once it has been created, started, resumed and made visible. The Config qualifiers fix a 360x640
 * dp xhdpi screen, and settle runs after each test whether it passes or fails.
 */
package galreTix.Main;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** About, started by its intent as the manifest declares it (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutActivityTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    @Test
    public void showsItsText() {
        TestHost.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().visible().get();
        assertTrue(TestHost.texts(about.getWindow().getDecorView())
                .contains("تطبيق لأخبار الرياضة والمباريات والبطولات."));
    }
}
