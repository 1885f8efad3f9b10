package galreTix.Main.videos.feed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.IOException;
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

import galreTix.Main.util.Utilities;
import galreTix.Main.videos.vo.VideoItem;

/**
 * The fragment must implement VideoFeedListener, because onPostExecute casts it without checking.
 */
public class VideoFeedTask extends AsyncTask<Void, Integer, ArrayList<VideoItem>> {
	private String feedUrl;
	private String feedId;
	private Fragment fragment;
	private boolean offline;

	public VideoFeedTask(Fragment fragment, String feedUrl, String feedId) {
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.fragment = fragment;
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
		if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
			// After cancel, onPostExecute is skipped; onCancelled hands the listener the timeout
			// marker instead, so the screen shows its reload button.
			offline = true;
			this.cancel(true);
		}
	}

	@Override
	protected void onCancelled() {
		if (offline) {
			VideoHandler videoHandler = new VideoHandler();
			videoHandler.socketTimedout();
			((VideoFeedListener) fragment).processFeedResult(videoHandler.getItems(), feedId);
		}
	}

	@Override
	protected ArrayList<VideoItem> doInBackground(Void... params) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		VideoHandler videoHandler = new VideoHandler();

		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the remote feed
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			xr.setContentHandler(videoHandler);
			URL url = new URL(feedUrl);

			URLConnection urlConnection = url.openConnection();
			// Connect and read each time out after 10 seconds; either timeout becomes the -1
			// sentinel below.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);

			InputSource inputSource = new InputSource(urlConnection.getInputStream());
			try {
				xr.parse(inputSource);
			} finally {
				inputSource.getByteStream().close();
			}

		} catch (SocketTimeoutException e) {
			// getItems then returns the -1 marker alone, which shows the reload button.
			videoHandler.socketTimedout();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			videoHandler.socketTimedout();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			videoHandler.socketTimedout();
		}
		// A network or parse failure adds the -1 marker as a timeout does; alone, it shows the
		// reload button. An empty list comes back as a single -2 item.
		return videoHandler.getItems();
	}

	@Override
	protected void onPostExecute(ArrayList<VideoItem> items) {
		((VideoFeedListener) fragment).processFeedResult(items, feedId);
		super.onPostExecute(items);
	}
}
