/*
 * Builds the app's messaging service with Robolectric and hands it a RemoteMessage on a topic,
 * carrying a data map and an optional notification title and body. It then reads back the
 * notification the NotificationManager shadow holds under id 0. The tests check which title and
 * text win, whether a picture is attached, and where the content PendingIntent leads: to an
 * article via MainActivity, or to a VIEW intent for a link.
 */
package galreTix.Main.messages;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import galreTix.Main.MainActivity;
import galreTix.Main.TestHost;
import galreTix.Main.news.NewsDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push service delivers them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushJobsTest {

    @After
    public void settle() {
        // Runs after every test, pass or fail, so leftover state from one push test cannot affect
        // the next.
        TestHost.settle();
    }

    /**
     * The application context owns both the notification manager and the queue of started
     * activities that the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification deliver(Map<String, String> data, String title, String body) {
        // A fresh service is created for each delivery, so no state carries over between pushes
        // within a test.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/YKNews", data, title, body));
        // Reads only the notification with id 0, so each test expects the service to post there.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void dataPushShowsNotificationWithPictureAndTapOpensArticle() throws Exception {
        TestHost.start();
        Map<String, String> data = new HashMap<>();
        data.put("title", "خبر عاجل");
        data.put("message", "الفريق الأحمر يفوز على ضيفه");
        data.put("image", "http://www.scorefeed.example/img/news1.png");
        data.put("news_id", "101");
        // Null title and body mean only the data part is present, so the notification is built
        // from the data keys.
        Notification notification = deliver(data, null, null);

        assertEquals("خبر عاجل", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("الفريق الأحمر يفوز على ضيفه", notification.extras.getString(Notification.EXTRA_TEXT));
        // The picture extra is set only when the "image" address has been loaded into a bitmap.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));

        // send() fires the PendingIntent, and the activity it starts lands in the application's
        // shadow queue.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Setting up MainActivity with the tap intent makes it forward "news_id" to the article
        // screen. The string "101" arrives there as the int extra 101.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra(NewsDetailsActivity.BundleKey_POST_ID, 0));
    }

    @Test
    public void notificationPartWinsAndLinkOpensLink() throws Exception {
        TestHost.start();
        Map<String, String> data = new HashMap<>();
        data.put("title", "عنوان البيانات");
        data.put("link", "http://www.scorefeed.example/news/101");
        // Both parts are sent; the notification part's title and body must win over the data
        // title.
        Notification notification = deliver(data, "عنوان الإشعار", "نص الإشعار");

        assertEquals("عنوان الإشعار", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("نص الإشعار", notification.extras.getString(Notification.EXTRA_TEXT));
        // With no "image" key, no picture is attached.
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // A "link" key makes the tap open a VIEW intent for that address instead of MainActivity.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://www.scorefeed.example/news/101"), tap.getData());
    }
}
