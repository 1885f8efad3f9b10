/*
 * Turns a received broadcast into one notification that opens MainActivity with the int extra page
 * set to 1. The context from onReceive is kept in a field for sendNotification to use.
 */
package galreTix.Main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class AlarmReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Kept in a field because sendNotification takes only the title and message but needs the
		// context for the builder, the resources and the notification service.
		this.context = context;

		String notificationTitle = "مباريات اليوم من يلا كورة";
		String notificationMessage = "تعرف على مباريات اليوم";
		sendNotification(notificationTitle, notificationMessage);
	}

	private void sendNotification(String notificationTitle, String notificationMessage) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra("page", 1);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntentWithParentStack(resultIntent);
		// FLAG_ONE_SHOT lets this pending intent be sent only once, so a tap opens the built stack
		// a single time.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

		builder.setContentIntent(resultPendingIntent);

		builder.setSmallIcon(R.drawable.ic_notification_framless).setContentTitle(notificationTitle)
		.setContentText(notificationMessage).setColor(context.getResources().getColor(R.color.yk_color)).setAutoCancel(true)
		.setSound(alarmSound).setContentIntent(resultPendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// mId allows you to update the notification later on.
		notificationManager.notify(Constants.DAILY_NEWS_NOTIF_ID, builder.build());
	}
}
