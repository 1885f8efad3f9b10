/*
 * Downloads an XML match feed off the main thread, parses it with CalendarHandler into a map of
 * tournaments to matches, and delivers that map on the main thread. The fragment given to the
 * constructor must implement CalendarFeedListener, since onPostExecute casts it to that interface.
 * feedId is passed back unchanged so the listener can tell feeds apart.
 */
package galreTix.Main.calendar.feed;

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
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.Utilities;

public class CalendarFeedTask extends AsyncTask<Void, Integer, HashMap<TourVO, ArrayList<MatchVO>>> {
    private Fragment fragment;
    private String feedUrl;
    private String feedId;

    public CalendarFeedTask(Fragment fragment, String feedUrl, String feedId) {
        this.fragment = fragment;
        this.feedUrl = feedUrl;
        this.feedId = feedId;
    }

    @Override
    protected void onPreExecute() {
        // With no network, it shows a toast and cancels before doInBackground runs. A cancelled
        // task never reaches onPostExecute, so the listener is not called.
        if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
            Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
            cancel(true);
        }
    }

    @Override
    protected HashMap<TourVO, ArrayList<MatchVO>> doInBackground(Void... params) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;
        CalendarHandler handler = new CalendarHandler();
        try {
            // do not resolve external entities from the remote feed
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            xr.setContentHandler(handler);
            URL myurl = new URL(feedUrl);
            URLConnection request = myurl.openConnection();
            // Connect and read each give up after 10 seconds. A timeout returns null, so the
            // listener receives null instead of a map.
            request.setConnectTimeout(10000);
            request.setReadTimeout(10000);
            InputStream inputStream = request.getInputStream();
            try {
                xr.parse(new InputSource(inputStream));
            } finally {
                inputStream.close();
            }
        } catch (SocketTimeoutException e) {
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After other caught errors, this returns whatever the handler collected before the
        // failure, which may be an empty or partial map.
        return handler.getItems();
    }

    @Override
    protected void onPostExecute(HashMap<TourVO, ArrayList<MatchVO>> result) {
        ((CalendarFeedListener) fragment).processFeedResult(result, feedId);
        super.onPostExecute(result);
    }
}
