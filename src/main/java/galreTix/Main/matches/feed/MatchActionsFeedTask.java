/*
 * Downloads the match actions XML in the background and hands the parsed list to the fragment that
 * started it. onPreExecute checks connectivity on the UI thread and cancels the task when offline.
 * doInBackground streams the feed through a MatchActionsHandler with SAX. onPostExecute casts the
 * fragment to MatchActionsFeedListener and passes it the handler's list with the stored feed id.
 * Every returned list ends with a status marker item from the handler, so the listener gets a
 * non-null list whenever it is called.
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import galreTix.Main.matches.vo.MatchDetailsItem;
import galreTix.Main.util.Utilities;

/**
 * Retrieve the actions feed
 * 
 * 
 */
public class MatchActionsFeedTask extends
		AsyncTask<Void, Integer, ArrayList<MatchDetailsItem>> {
	/**
	 * Must implement MatchActionsFeedListener, because onPostExecute casts it to that interface.
	 */
	private Fragment fragment;
	private String feedUrl;
	private String feedId;

	public MatchActionsFeedTask(Fragment fragment, String feedUrl, String feedId) {
		this.fragment = fragment;
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
		if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so the
			// listener receives nothing for an offline attempt.
			cancel(true);
		}
	}

	@Override
	protected ArrayList<MatchDetailsItem> doInBackground(Void... params) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		MatchActionsHandler handler = new MatchActionsHandler();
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
			// 10000 ms limits both the connect and each read; exceeding either throws the
			// SocketTimeoutException handled below.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream inputStream = connection.getInputStream();
			try {
				xmlReader.parse(new InputSource(inputStream));
			} finally {
				inputStream.close();
			}
		} catch (SocketTimeoutException e) {
			// The handler adds a -1 marker here, and getItems then appends -5 as well because the
			// list is no longer empty: a timeout before any data yields [-1, -5].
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
		// Other failures only print the trace, so the result holds whatever actions were parsed
		// before the error plus a marker; with nothing parsed that is just the -2 marker.
		return handler.getItems();
	}

	/**
	 * The feed id is returned unchanged alongside the list.
	 */
	@Override
	protected void onPostExecute(ArrayList<MatchDetailsItem> result) {
		((MatchActionsFeedListener) fragment).processFeedResult(result, feedId);
		super.onPostExecute(result);
	}
}
