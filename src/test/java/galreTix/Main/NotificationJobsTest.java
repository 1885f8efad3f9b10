/*
 * Drives the app's alarm, notification, splash and receiver paths under Robolectric against the
 * local feed server that TestHost.start launches. One test launches MainActivity, reads the
 * repeating alarm it registered, fires it, and follows the notification's tap back into
 * MainActivity. Others start DailyNewsService directly with a feed URL and inspect the posted
 * notification, its expanded layout and how a failing feed is handled. The SplashActivity tests
 * check the intent started after its delay, for extras given at launch or delivered later through
 * onNewIntent. Every test that touches the network calls TestHost.start first, and settle runs
 * after each one.
 */
package galreTix.Main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Calendar;

import galreTix.Main.news.NewsDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily alarm, the daily news notification, the splash's hand-off and ArabiaNewsReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationJobsTest {

    @After
    public void settle() {
        // Drains feed work still queued from this test, so its results are not delivered while the
        // next test sets up its activities.
        TestHost.settle();
    }

    /**
     * JUnit builds a new instance for each test method, so this field always holds the application
     * of the current test's Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        // Fetched anew on each call; getNotification on the result returns null for an id that has
        // nothing posted, which the tests use to detect a cancelled notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void launchSchedulesDailyAlarmWhoseNotificationOpensMatchesPage() throws Exception {
        // Must run before MainActivity is built, so the proxy properties are already set when the
        // activity starts its feed requests.
        TestHost.start();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the alarm repeats once a day.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the default time zone, so the 10:00 check is against local
        // wall-clock time.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // For a run at 15:00 the next trigger is 10:00 the following day, about 19 hours or
        // 68,400,000 ms ahead; a trigger in the past or more than a day away fails.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("first alarm within a day: " + wait, wait > 0 && wait <= 24 * 60 * 60 * 1000L);

        // Sending the PendingIntent delivers the alarm as the system would, and idling the main
        // looper lets whatever it starts run and post the daily notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications().getNotification(Constants.DAILY_NEWS_NOTIF_ID);
        // Title and text are compared exactly, so any change to these resource strings must be
        // made here as well.
        assertEquals("مباريات اليوم من يلا كورة", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("تعرف على مباريات اليوم", notification.extras.getString(Notification.EXTRA_TEXT));

        // Robolectric records the activity start instead of performing it, so the tap's intent is
        // read back from the application's shadow.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Building MainActivity from the tap's intent must select pager page 1 and cancel the
        // notification, which is why the same id then reads null.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(1, main.mainPagerFragment.pager.getCurrentItem());
        assertNull(notifications().getNotification(Constants.DAILY_NEWS_NOTIF_ID));
    }

    @Test
    public void dailyNewsServicePostsFirstArticlesAndImageTapOpensArticle() throws Exception {
        TestHost.start();
        // DailyNewsService takes the feed to load from the "url" extra; this path is served by the
        // local feed server.
        Intent start = new Intent(app, DailyNewsService.class)
                .putExtra("url", "http://feeds.scorefeed.example/Android/DailyNews.aspx");
        // create then startCommand, with flags 0 and start id 1, mirrors how the system starts the
        // service; the feed is loaded off the main thread, so the test has to wait for the
        // notification.
        Robolectric.buildService(DailyNewsService.class, start).create().startCommand(0, 1);
        TestHost.waitUntil("daily news notification",
                () -> notifications().getNotification(Constants.DAILY_NEWS_NOTIF_ID) != null);

        Notification notification = notifications().getNotification(Constants.DAILY_NEWS_NOTIF_ID);
        String first = "الفريق الأحمر يفوز على ضيفه بهدفين نظيفين في الدوري";
        assertEquals(first, notification.extras.getString(Notification.EXTRA_TEXT));
        // bigContentView is a RemoteViews; applying it inflates real views under a throwaway
        // FrameLayout parent, so its children can be found and inspected.
        View big = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals(first, ((TextView) big.findViewById(R.id.t2)).getText().toString());
        // Both image slots must hold a decoded bitmap, which shows the article images were
        // downloaded and set before the notification was posted.
        for (int id : new int[] {R.id.iv1, R.id.iv2}) {
            assertTrue(((ImageView) big.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        }
        // The server's request log shows the second article's image was fetched.
        assertTrue(TestHost.requests().toString().contains("/img/normal/news2.png"));

        // The click fires the PendingIntent set on iv2; it opens MainActivity, which in turn
        // starts NewsDetailsActivity for that article.
        big.findViewById(R.id.iv2).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing post id fails here instead of throwing.
        assertEquals(102, article.getIntExtra(NewsDetailsActivity.BundleKey_POST_ID, 0));
    }

    @Test
    public void dailyNewsServiceSkipsFailedFeedAndShowsOneArticleFeedPlain() {
        TestHost.start();
        // This feed path fails, and the service must stop itself without posting anything.
        ServiceController<DailyNewsService> failed = Robolectric.buildService(DailyNewsService.class,
                new Intent(app, DailyNewsService.class).putExtra("url", "http://feeds.scorefeed.example/Android/NoDailyNews.aspx"));
        failed.create().startCommand(0, 1);
        // The test waits for stopSelf and not for a notification, because no notification is
        // expected.
        TestHost.waitUntil("the failed feed handled", () -> shadowOf(failed.get()).isStoppedBySelf());
        assertNull(notifications().getNotification(Constants.DAILY_NEWS_NOTIF_ID));

        Intent one = new Intent(app, DailyNewsService.class)
                .putExtra("url", "http://feeds.scorefeed.example/Android/DailyNews.aspx?count=1");
        Robolectric.buildService(DailyNewsService.class, one).create().startCommand(0, 1);
        TestHost.waitUntil("daily news notification",
                () -> notifications().getNotification(Constants.DAILY_NEWS_NOTIF_ID) != null);
        Notification notification = notifications().getNotification(Constants.DAILY_NEWS_NOTIF_ID);
        assertEquals("الفريق الأحمر يفوز على ضيفه بهدفين نظيفين في الدوري",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // With only one article, the notification is posted with plain text and no expanded
        // layout.
        assertNull(notification.bigContentView);
    }

    /** What SplashActivity starts when its delay ends, launched with the given extras. */
    private Intent handOff(String key, String value) {
        Intent launch = new Intent(app, SplashActivity.class).putExtra(key, value);
        // setup runs the splash through create, start and resume, which schedules its delayed
        // hand-off on the main looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advancing the main looper's clock by 3 s runs the delayed hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashHandsPushExtrasOn() {
        TestHost.start();
        Intent next = handOff("news_id", "101");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The push extra is passed on unchanged as a string.
        assertEquals("101", next.getStringExtra("news_id"));

        // No app here opens links, so the link goes on to MainActivity.
        String link = "http://www.scorefeed.example/news/101";
        // No handler for links has been registered yet, so SplashActivity passes the link on as an
        // extra.
        next = handOff("link", link);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("link"));

        // With a browser, the link opens in it.
        ResolveInfo browser = new ResolveInfo();
        // Robolectric's package manager resolves intents only from what a test registers, so this
        // entry is what makes an app available to open the link.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        next = handOff("link", link);
        // Once a browser resolves, the hand-off is a VIEW intent carrying the link as its data,
        // not a MainActivity start.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse(link), next.getData());
    }

    @Test
    public void splashHandsOnExtrasOfPushArrivingDuringDelay() {
        TestHost.start();
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
        // The launch intent has no extras; the push extras arrive through onNewIntent before the
        // delay ends, and the hand-off must still carry them.
        splash.newIntent(new Intent(app, SplashActivity.class).putExtra("news_id", "101"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("news_id"));
    }

    @Test
    public void arabiaNewsReceiverIsRegisteredAndLogs() {
        // No TestHost.start is needed because nothing here reaches the network. A broadcast with
        // an explicit component reaches the receiver only if the manifest declares it.
        app.sendBroadcast(new Intent(app, ArabiaNewsReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs onReceive; the first log line under the tag "arabia" must be
        // its message.
        assertEquals("ArabiaNewsReceiver.onReceive()", ShadowLog.getLogsForTag("arabia").get(0).msg);
    }
}
