/*
 * Downloads the matches XML in the background and delivers the matches, grouped by tour, to the
 * fragment that started it. onPreExecute cancels the task when there is no network. doInBackground
 * streams the feed through a MatchesHandler with SAX and returns the handler's map. onPostExecute
 * casts the fragment to MatchesFeedListener and passes it the result with the stored feed id.
 * Unlike the actions task, most failures here return null instead of the handler's partial data.
 */
package galreTix.Main.matches.feed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.Utilities;

/**
 * Retrieve the matches feed
 * 
 * 
 */
public class MatchesFeedTask extends
		AsyncTask<Void, Integer, HashMap<TourVO, ArrayList<MatchVO>>> {
	/**
	 * Must implement MatchesFeedListener, because onPostExecute casts it.
	 */
	private Fragment fragment;
	private String feedUrl;
	private String feedId;

	public MatchesFeedTask(Fragment fragment, String feedUrl, String feedId) {
		this.fragment = fragment;
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
		if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
			// Cancelling skips onPostExecute, so the listener is not called for an offline
			// attempt.
			cancel(true);
		}
	}

	@Override
	protected HashMap<TourVO, ArrayList<MatchVO>> doInBackground(
			Void... params) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		MatchesHandler handler = new MatchesHandler();
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(handler);
			// Don't resolve external entities declared in the feed
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			URL url = new URL(feedUrl);
			URLConnection connection = url.openConnection();
			// 10-second connect and read limits; exceeding either throws SocketTimeoutException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream inputStream = connection.getInputStream();
			try {
				xmlReader.parse(new InputSource(inputStream));
			} finally {
				// Closed even when parsing throws, before the exception reaches the catches below.
				inputStream.close();
			}
		} catch (SocketTimeoutException e) {
			// A timeout, a malformed feed, a bad value or a network error returns null, so the
			// listener shows the reload button instead of a partial list.
			return null;
		} catch (ParserConfigurationException e) {
			// ParserConfigurationException and MalformedURLException fall through to getItems,
			// which returns an empty map rather than null.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// SocketTimeoutException and MalformedURLException are IOExceptions, so they must be
			// caught above this clause to get their own handling.
			e.printStackTrace();
			return null;
		} catch (Exception e){
			e.printStackTrace();
			// Catches runtime errors thrown from the handler, such as the NumberFormatException
			// from Integer.valueOf on an empty or non-numeric id, so they return null instead of
			// escaping doInBackground.
			return null;
		}
		return handler.getItems();
	}

	@Override
	protected void onPostExecute(HashMap<TourVO, ArrayList<MatchVO>> result) {
		((MatchesFeedListener) fragment).processFeedResult(result, feedId);
		super.onPostExecute(result);
	}
}
