/*
 * Starts the app from the package's launch intent, as the launcher would, lets SplashActivity hand
 * off to MainActivity, and waits until the first home news title is visible. It then prints the
 * server's request lines and the screen's visible texts and saves a PNG of the screen. Native
 * graphics mode makes view.draw render real pixels into the bitmap.
 */
package galreTix.Main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app launched as Android's launcher does, fed by the feed stand-in. Run alone
 * (README) it prints what the stand-in answered, the texts on the main screen, and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    @Test
    public void launcherIntentEndsOnMainScreenWithHomeNews() throws Exception {
        TestHost.start();
        // getLaunchIntentForPackage resolves the activity that the manifest declares for MAIN with
        // category LAUNCHER.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("galreTix.Main");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Three seconds of looper time gets past the splash delay, so the hand-off intent has been
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches and lays out the window, giving the decor view a real size for texts
        // and for the PNG.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        View screen = main.getWindow().getDecorView();
        TestHost.waitUntil("home news titles", () -> TestHost.texts(screen).contains(FIRST_HOME_TITLE));

        for (String request : TestHost.requests()) {
            System.out.println("[feed] " + request);
        }
        List<String> texts = TestHost.texts(screen);
        for (String text : texts) {
            System.out.println("[screen] " + text);
        }
        // The buildDirectory system property picks the output folder, defaulting to "target".
        writePng(screen, new File(System.getProperty("buildDirectory", "target"), "main-screen.png"));
        // The main screen must show this fixed label among its visible texts.
        assertTrue(texts.contains("الرئيسية"));
    }

    /** The first item's title in stubs/feed-server/data's home news feed. */
    static final String FIRST_HOME_TITLE = "الفريق الأحمر يفوز على ضيفه بهدفين نظيفين في الدوري";

    static void writePng(View view, File file) throws Exception {
        // The bitmap takes the view's laid-out size; a view not yet laid out has zero width, and
        // createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the output folder if it is missing; the result of mkdirs is ignored, so a
        // failure only shows when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
