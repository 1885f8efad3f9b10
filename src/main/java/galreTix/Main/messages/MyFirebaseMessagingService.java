/*
 * Receives Firebase Cloud Messaging messages and turns each into a system notification.
 * onMessageReceived takes the title and body from the notification payload, falling back to the
 * data keys "title" and "message" when Utilities.isNullString flags them. It also reads an
 * optional "image" URL that getBitmapFromUrl downloads before sendNotification builds the
 * notification. A usable "link" in the data makes a tap open that URI with ACTION_VIEW; otherwise
 * MainActivity opens with the data copied into extras. Messages without a data payload show
 * nothing.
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
import galreTix.Main.util.Utilities;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param message RemoteMessage that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        String title = null;
        String body = null;
        String largeImageUrl = null;

        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Title: " + message.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }

        // Data keys only fill gaps: a notification-payload title or body wins, while the image can
        // come only from data.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());

            if (Utilities.isNullString(title))
                title = message.getData().get("title");
            if (Utilities.isNullString(body))
                body = message.getData().get("message");
            largeImageUrl = message.getData().get("image");

            Log.d(TAG, "Message data payload Title: " + title);
            Log.d(TAG, "Message data payload Body: " + body);
            Log.d(TAG, "Message data payload image: " + largeImageUrl);

        }
        Bitmap largeBitmap=null;
        // A download is attempted only when a URL was given; a null bitmap from a failed download
        // just yields a notification without a picture.
        if (!(largeImageUrl == null || largeImageUrl.isEmpty())) {
            largeBitmap= getBitmapFromUrl(largeImageUrl);
        }
        sendNotification(largeBitmap,title, body, message.getData());


    }

    /**
     * Create and show a simple message with bitmap and extend with action
     *
     * @param messageTitle FCM Message Title
     * @param messageBody  FCM Message body
     * @param data         FCM data payload
     */
    private void sendNotification(Bitmap largeBitmap, String messageTitle, String messageBody, Map<String, String> data) {
        // The tap target and the notification are built only inside this check, so an empty or
        // null data map posts nothing.
        if (!(data == null || data.isEmpty())) {

            PendingIntent pendingIntent;

            // The link must both exist and pass Utilities.isNullString before it is parsed as the
            // URI to view.
            if (data.containsKey("link") && !Utilities.isNullString(data.get("link"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.get("link")));
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Keys are lowercased, so a data key such as News_ID reaches MainActivity as
                    // the extra news_id; values stay strings.
                    intent.putExtra(entry.getKey().toLowerCase(), entry.getValue());
                }

                // TaskStackBuilder gives the launched MainActivity a synthesized back stack from
                // its manifest-declared parents; FLAG_ONE_SHOT lets the PendingIntent fire only
                // once.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                // Adds the back stack
                stackBuilder.addParentStack(MainActivity.class);

                // Adds the Intent to the top of the stack
                stackBuilder.addNextIntentWithParentStack(intent);
                pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
            }



            NotificationCompat.Builder defaultBuilder = new NotificationCompat.Builder(this);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // PRIORITY_MAX ranks it highest on versions that honour per-notification priority, and
            // setAutoCancel dismisses it when tapped.
            defaultBuilder.setSmallIcon(R.drawable.ic_notification_framless)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setColor(App.getContext().getResources().getColor(R.color.yk_color))
                    .setContentIntent(pendingIntent);


            // With an image, the bitmap serves as both the large icon and the expanded big-picture
            // view, which repeats the title and body.
            if (largeBitmap != null) {
                defaultBuilder.setLargeIcon(largeBitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(largeBitmap)
                                .setSummaryText(messageBody)
                                .setBigContentTitle(messageTitle));
            }

            NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 0 means each new notification replaces the previous one rather than
            // stacking.
            manager.notify(0, defaultBuilder.build());


        }

    }

    /**
     * Opens an HTTP connection on the calling thread and decodes the response into a Bitmap; the
     * finally block closes the stream and disconnects even if decoding throws. Any exception, such
     * as a malformed URL or an IO failure, is printed and turned into null, and an undecodable
     * response also yields null.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "--------------onNewToken token received");
    }
}
