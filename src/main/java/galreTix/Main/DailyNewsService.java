/*
 * Background service that turns a news feed into a notification. onHandleIntent runs on the
 * IntentService worker thread, so blocking network work is done inline. It checks connectivity,
 * reads the "url" extra, and parses that feed with NewsListHandler in getItemsFromUrl. It then
 * posts a notification with the first title. On Jelly Bean and later, when at least two items
 * exist, it adds an expanded view whose two images, fetched by getBitmapFromURL, each open
 * MainActivity on their own article. The notification id is shared with MainActivity, which
 * cancels it on start.
 */
package galreTix.Main;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import galreTix.Main.news.feed.NewsListHandler;
import galreTix.Main.news.vo.NewsItemVO;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DailyNewsService extends IntentService {

	/**
	 * IntentService needs a public no-argument constructor so the system can instantiate it; the
	 * string names the worker thread.
	 */
	public DailyNewsService() {
		super("DailyNewsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("arabia", "DailyNewsService.onHandleIntent(), url: " + intent.getStringExtra("url"));
		// With no active connection the request is dropped silently: nothing is fetched and no
		// notification appears.
		if (isNetworkAvailable()) {
			ArrayList<NewsItemVO> items = getItemsFromUrl(intent.getStringExtra("url"));
			// A failed, timed-out or empty feed comes back as one marker item (_id -2, after a -1
			// one on a timeout) that has no article to show.
			if (items.get(0)._id == -1 || items.get(0)._id == -2) {
				return;
			}

			Intent targetIntent = new Intent(this, MainActivity.class);
			// The body tap carries no extras, so MainActivity opens on its default pager page
			// rather than on an article.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			                                                           .setSmallIcon(R.drawable.default_img)
			                                                           .setContentTitle("اخبار  يلا كورة اليوم")
			                                                           .setContentText(items.get(0).title)
			                                                           .setContentIntent(contentIntent)
			                                                           .setAutoCancel(true);

			// Sound defaults to on when the user has never touched the preference.
			boolean enableSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_notif_sound", true);

			if (enableSound) {
				builder.setSound(Uri.parse("android.resource://com.yallakora/2131689472"));
			}
			// bigContentView is a field of the built Notification, so the expanded view is
			// attached after build().
			Notification n = builder.build();
			// bigContentView is only available from Jelly Bean (API 16) and shows two articles, so
			// older devices and a one-article feed get the plain notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && items.size() > 1) {
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_news);
				// Each image path has its "/Original/" segment swapped for "/normal/"; a URL
				// without that segment is used unchanged. Both downloads block this worker thread
				// until they finish.
				contentView.setBitmap(R.id.iv1, "setImageBitmap", getBitmapFromURL(items.get(0).imageUrl.replace("/Original/", "/normal/")));
				contentView.setBitmap(R.id.iv2, "setImageBitmap", getBitmapFromURL(items.get(1).imageUrl.replace("/Original/", "/normal/")));

				contentView.setTextViewText(R.id.t2, items.get(0).title);
				Intent intent1 = new Intent(this, MainActivity.class);
				// MainActivity.parseIntent reads news_id and opens NewsDetailsActivity with that
				// single post.
				intent1.putExtra("news_id", items.get(0).postId);
				intent1.putExtra("channel", "News");
				// Distinct request codes 51 and 52 keep each image's news_id extra separate. With a
				// shared code, both taps would open the same article.
				contentView.setOnClickPendingIntent(R.id.iv1, PendingIntent.getActivity(this, 51, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
				Intent intent2 = new Intent(this, MainActivity.class);
				intent2.putExtra("news_id", items.get(1).postId);
				intent2.putExtra("channel", "News");
				contentView.setOnClickPendingIntent(R.id.iv2, PendingIntent.getActivity(this, 52, intent2, PendingIntent.FLAG_UPDATE_CURRENT));
				n.bigContentView = contentView;
			}


			NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Reusing one fixed id each day replaces the previous day's notification instead of
			// stacking a new one.
			notificationManager.notify(Constants.DAILY_NEWS_NOTIF_ID, n);
		}
	}

	/**
	 * Parses the feed at url with a SAX reader into NewsListHandler and returns whatever list the
	 * handler holds. A socket timeout is reported to the handler through socketTimedout(). Other
	 * failures are printed, and the handler's current list is still returned, so callers always
	 * get a list rather than an exception.
	 */
	public ArrayList<NewsItemVO> getItemsFromUrl(String url) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		NewsListHandler handler = new NewsListHandler();

		// Ten seconds apply separately to connecting and to each read; this value is independent
		// of Constants.TIME_OUT_SECONDS.
		final int TIME_OUT_MS = 10000;
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// the feed comes from the network, so external entities are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(handler);

			URL url_ = new URL(url);
			URLConnection urlConnection = url_.openConnection();
			urlConnection.setConnectTimeout(TIME_OUT_MS);
			urlConnection.setReadTimeout(TIME_OUT_MS);
			InputStream inputStream = urlConnection.getInputStream();
			// The finally block closes the stream even when parsing throws; the exception then
			// reaches the catch blocks below.
			try {
				xr.parse(new InputSource(inputStream));
			} finally {
				inputStream.close();
			}
		} catch (SocketTimeoutException e) {
			handler.socketTimedout();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return handler.getItems();
	}

	/**
	 * Returns null when the connection or read throws IOException, or when BitmapFactory cannot
	 * decode the bytes. Both the stream and the connection are released before returning.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * getActiveNetworkInfo returns null when there is no default network. Any exception, such as a
	 * SecurityException when the network-state permission is absent, is treated as offline.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager
					                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} catch (Exception e) {
			return false;
		}
	}


}
