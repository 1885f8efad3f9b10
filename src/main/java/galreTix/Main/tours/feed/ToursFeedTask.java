/*
 * Downloads an XML feed on a background thread, parses it with ToursHandler through SAX, and
 * passes the resulting list and feed id to the fragment. The fragment must implement
 * ToursFeedListener. A timeout becomes a marker item, and other failures are logged and yield
 * whatever was parsed.
 */
package galreTix.Main.tours.feed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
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

import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.Utilities;

public class ToursFeedTask extends AsyncTask<Void, Integer, ArrayList<TourVO>> {
	private Fragment fragment;
	private String feedId, feedUrl;

	public ToursFeedTask(Fragment fragment, String feedUrl, String feedId) {
		this.fragment = fragment;
		this.feedUrl = feedUrl;
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
		// check for network connection
		if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
			// Cancelling here, before the background work starts, makes AsyncTask call onCancelled
			// rather than onPostExecute, so the listener gets no result.
			cancel(true);
		}
	}

	@Override
	protected ArrayList<TourVO> doInBackground(Void... params) {
		/** Handling XML */
		SAXParserFactory spf = SAXParserFactory.newInstance();
		ToursHandler toursHandler = new ToursHandler();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities; ignore parsers that lack these features
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			xr.setContentHandler(toursHandler);

			// ===== Set timeout
			
		    URL url = new URL(feedUrl);
		    URLConnection conn = url.openConnection();
		    // Both limits are 10000 ms, so a stalled connect or read ends in
		    // SocketTimeoutException.
		    conn.setConnectTimeout(10000);
		    conn.setReadTimeout(10000);
		    InputStream inputStream = conn.getInputStream();

		    try {
		        xr.parse(new InputSource(inputStream));
		    } finally {
		        // Closed in finally so the stream is released even when parsing throws.
		        inputStream.close();
		    }
		} catch (SocketTimeoutException e) {
			// Appends the _id -1 marker that ToursFragment checks for; any items parsed before the
			// timeout stay ahead of it.
			toursHandler.socketTimedout();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on success and after every caught failure. getItems appends the ad row when the
		// list is non-empty and does not start with the marker.
		return toursHandler.getItems();
	}

	@Override
	protected void onPostExecute(ArrayList<TourVO> itemsList) {
		((ToursFeedListener) fragment).processFeedResult(itemsList, feedId);

		super.onPostExecute(itemsList);
	}
}
