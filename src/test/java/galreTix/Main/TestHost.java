/*
 * Helpers shared by the Robolectric tests. start launches the feed server once in a child JVM and
 * wires the proxy; requests reads the server's log; texts, hasAd, drag and swipeDown inspect and
 * drive view trees; waitUntil and settle pump the main looper while background work runs on real
 * threads. start must precede anything that makes HTTP requests. The http.proxyPort property also
 * serves as the "already started" flag.
 */
package galreTix.Main;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests: starts stubs/feed-server with its sample data on a free loopback
 * port (once per JVM), points the JVM's HTTP clients at it through http.proxyHost/http.proxyPort,
 * gives the JVM the VM name Android has, and lets the app's main looper run until what a test waits for shows.
 */
public final class TestHost {

    /** Where the stand-in's output goes: its port first, then every request line it received. */
    private static final File LOG = new File(System.getProperty("buildDirectory", "target"), "feed-server.log");

    private TestHost() {}

    /**
     * Synchronized so that two callers cannot both spawn a server.
     */
    public static synchronized void start() {
        // The port property is set only at the end of a successful start, so later calls return at
        // once, and a start that failed is tried again.
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        try {
            // Uses the java launcher of the running JDK, which runs the single .java source file
            // directly; the last argument "0" lets the server take any free port.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            LOG.getParentFile().mkdirs();
            // stderr is merged into the log, so a server crash shows up in the lines reported by
            // the exception below.
            Process process = new ProcessBuilder(java, "stubs/feed-server/FeedServer.java", "stubs/feed-server/data", "0")
                    .redirectErrorStream(true).redirectOutput(LOG).start();
            // Kills the server when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls every 100 ms for up to 30 s until the log's first line starts with "listening
            // ".
            long end = System.currentTimeMillis() + 30000;
            List<String> lines = requests();
            while (lines.isEmpty() || !lines.get(0).startsWith("listening ")) {
                // Fails early if the process has already exited, instead of waiting out the full
                // timeout.
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("feed stand-in did not start: " + lines);
                }
                Thread.sleep(100);
                lines = requests();
            }
            // On Android java.vm.name is "Dalvik", which is how Retrofit knows to deliver its
            // callbacks on the main thread, as the app's callbacks expect.
            System.setProperty("java.vm.name", "Dalvik");
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The port is whatever follows "listening " on that line; for example "listening
            // 54321" gives "54321".
            System.setProperty("http.proxyPort", lines.get(0).substring("listening ".length()).trim());
        } catch (Exception e) {
            // Wraps checked failures so that callers do not have to declare them.
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's output so far: the line it listens on, then each request line it received. */
    public static List<String> requests() throws IOException {
        // Returns an empty list before the server has created its log, which the startup poll
        // relies on.
        return LOG.exists() ? Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Depth-first, parent before children. isShown is false when the view or any ancestor is
     * hidden, so a hidden subtree is skipped whole. Empty texts are dropped, and any TextView
     * subclass, a Button for example, contributes its label.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Whether the view holds an AdView of the size in pixels. */
    public static boolean hasAd(View view, int width, int height) {
        if (view instanceof AdView) {
            // Compares the declared layout-params sizes, not the measured ones, and an AdView's
            // own children are not searched.
            return view.getLayoutParams().width == width && view.getLayoutParams().height == height;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasAd(((ViewGroup) view).getChildAt(i), width, height)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger moving slowly from one height to another on the view, then lifted. */
    public static void drag(View view, float fromY, float toY) {
        // Every event shares the same down time, and x stays at the view's horizontal centre.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart in event time, each a tenth of the way; for a drag from 10 to
            // 810, move 5 is at y = 410. Event times are labels only, and the looper clock is not
            // advanced.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts at the target height, with an event time 1000 ms after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * A finger pulling a SwipeRefreshLayout down far enough to refresh, then the end of its
     * spinner's animation as a drawn frame would bring it: Robolectric runs view animations
     * without calling View.onAnimationEnd, where the layout calls its refresh listener.
     */
    public static void swipeDown(ViewGroup swipe) throws Exception {
        // An 800 px downward drag starting near the top edge.
        drag(swipe, 10, 810);
        // onAnimationEnd is protected, so it is looked up on View and opened with setAccessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Invoked on the child at index 1, so the layout must hold its animated spinner view at
        // that position.
        end.invoke(swipe.getChildAt(1));
    }

    /**
     * Called after each test: lets the feed tasks still queued on AsyncTask's serial executor finish
     * and runs their results on the main looper, so none lands in the next test's setup.
     */
    public static void settle() {
        // Two rounds, so that tasks queued by results delivered during the first round also
        // finish.
        for (int round = 0; round < 2; round++) {
            CountDownLatch queued = new CountDownLatch(1);
            // The serial executor runs one task at a time in order, so this no-op runs only after
            // every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            // waitUntil keeps idling the main looper meanwhile, so the finished tasks' results run
            // there too.
            waitUntil("the queued feed tasks", () -> queued.getCount() == 0);
        }
    }

    /** Runs the main looper (and the app's background work) until the condition holds, or fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 20 s deadline is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs work that is already queued, so a condition that is already met
            // returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor advances the looper clock to release delayed messages, and the real sleep
            // gives background threads time to finish network work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
