/*
 * Receives Firebase Cloud Messaging messages and shows a notification only when the message
 * carries a notification payload. The title defaults to the app_name string unless the payload
 * title has non-whitespace text. sendNotification copies the data entries into a MainActivity
 * intent and shows nothing when there is no data. A "link" key diverts to sendUrlNotification,
 * which opens that URL with ACTION_VIEW.
 */
package galreTix.Main.messages;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import galreTix.Main.App;
import galreTix.Main.MainActivity;
import galreTix.Main.R;

public class MyFirebaseMessagingService_Old extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param message RemoteMessage that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            handleNow();
        }
        // Check if message contains a notification payload.
        if (message.getNotification() != null) {

            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());

            // Fallback title for payloads whose title is null, empty or only whitespace; a title
            // of "  " keeps app_name.
            String title = getString(R.string.app_name);

            if (message.getNotification().getTitle() != null) {
                if (!message.getNotification().getTitle().trim().isEmpty()) {

                    title = message.getNotification().getTitle();
                }
            }

            String body = message.getNotification().getBody();
            handleNow();
            // Only messages with a notification payload reach this call; data-only messages are
            // logged and dropped.
            sendNotification(title, body, message.getData());

        }
    }

    /**
     * Short lived task is handled here.
     */
    private void handleNow() {
        // Does no work beyond logging, and onMessageReceived may call it twice for a message
        // carrying both payloads.
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title    FCM Message
     * @param body     FCM Message
     * @param data     FCM data payload
     */
    private void sendNotification(String title, String body, Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);


        // Keys are lowercased as they are copied, so a data key "Link" is still found by the later
        // containsKey("link") check.
        if (!(data == null || data.isEmpty())) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey().toLowerCase(), entry.getValue());
            }
        }
        // With no data, no extras were added and getExtras returns null, so nothing is posted.
        if (intent.getExtras() == null)
            return;

        // A link takes priority over everything else; the title and body are discarded for the URL
        // notification.
        if (intent.getExtras().containsKey("link")) {
            sendUrlNotification(intent.getExtras().getString("link"));
            return;
        }

        NotificationCompat.Builder defaultBuilder = new NotificationCompat.Builder(this);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        defaultBuilder.setSmallIcon(R.drawable.ic_notification_framless)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setColor(App.getContext().getResources().getColor(R.color.yk_color));

        if (!(intent.getExtras() == null) && (intent.getExtras().containsKey("news_id") || intent.getExtras().getInt("news_id", 0) == 0)) {
            // Same back-stack setup as in the link-free path elsewhere: manifest parents of
            // MainActivity go beneath the intent, which fires once because of FLAG_ONE_SHOT.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the back stack
            stackBuilder.addParentStack(MainActivity.class);

            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntentWithParentStack(intent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
            defaultBuilder.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // Id 0 is shared with sendUrlNotification, so either kind replaces any notification
            // already posted under that id.
            manager.notify(0, defaultBuilder.build());


        }


    }

    /**
     * Create and show a simple notification containing the url FCM message.
     *
     * @param url FCM Message
     */
    private void sendUrlNotification(String url) {

        // The URL notification uses a fixed title string and shows the raw URL as its text;
        // tapping hands the URL to whichever activity handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder schemeBuilder = new NotificationCompat.Builder(this);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        schemeBuilder.setSmallIcon(R.drawable.ic_notification_framless)
                .setContentTitle("YallaKora")
                .setContentText(url)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setColor(App.getContext().getResources().getColor(R.color.yk_color))
                .setContentIntent(pending);
        NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, schemeBuilder.build());


    }


    /**
     * Downloads and decodes an image on the calling thread; any exception, such as a bad URL or an
     * IO failure, is printed and yields null.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
