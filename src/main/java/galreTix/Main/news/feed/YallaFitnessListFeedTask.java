/*
 * Downloads an XML feed on a background thread, turns each item element into a NewsItemVO, and
 * hands the list plus the caller's feedId to the owning fragment. onPreExecute cancels the task
 * when there is no network. doInBackground fetches and parses the feed. onPostExecute, on the UI
 * thread, casts the fragment to NewsListFeedListener and passes the result on. A timeout yields
 * null, while other parse or I/O errors yield the items completed so far.
 */
package galreTix.Main.news.feed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.Utilities;

public class YallaFitnessListFeedTask extends AsyncTask<Void, Integer, ArrayList<NewsItemVO>> {

    /**
     * Must implement NewsListFeedListener, because onPostExecute casts it; it also supplies the
     * Activity used for the connectivity check.
     */
    private Fragment fragment;
    private String feedUrl;
    /**
     * Returned unchanged with the result, so one listener can tell several feeds apart.
     */
    private String feedId;

    public YallaFitnessListFeedTask(Fragment fragment, String feedUrl, String feedId) {
        this.fragment = fragment;
        this.feedUrl = feedUrl;
        this.feedId = feedId;
    }

    @Override
    protected void onPreExecute() {
        if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
            Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
            // Because the task is cancelled before doInBackground runs, AsyncTask calls
            // onCancelled instead of onPostExecute, so the listener gets nothing for this request.
            this.cancel(true);
        }
    }

    @Override
    protected ArrayList<NewsItemVO> doInBackground(Void... param) {

        ArrayList<NewsItemVO> list = new ArrayList<>();
        // Stays null outside an item element, so ID, title and similar tags found outside one are
        // ignored.
        NewsItemVO vo = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(feedUrl);
            URLConnection connection = url.openConnection();
            // Both limits are 20 seconds; going past either throws SocketTimeoutException, which
            // the catch below turns into null.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            in = new BufferedInputStream(connection.getInputStream());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("item")) {
                            vo = new NewsItemVO();
                        } else if (name.equals("ID") && vo != null) {
                            // nextText leaves the parser on this element's END_TAG, so the END_TAG
                            // case never sees these leaf tags; the text must be a decimal integer
                            // for Integer.valueOf.
                            vo.postId = Integer.valueOf(parser.nextText());
                        } else if (name.equals("title") && vo != null) {
                            vo.title = parser.nextText();
                        } else if (name.equals("image") && vo != null) {
                            vo.imageUrl = parser.nextText();
                        } else if (name.equals("pubDate") && vo != null) {
                            vo.date = parser.nextText();
                        } else if (name.equals("status") && vo != null) {
                            vo.status = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Only a closing item tag completes a record; vo is then reset so stray
                        // tags before the next item are skipped.
                        if (name.equals("item")) {
                            list.add(vo);
                            vo = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (SocketTimeoutException e) {
            // This catch must come before the one for IOException, its superclass. Null, unlike an
            // empty list, tells the listener the fetch failed; the finally block still closes the
            // stream.
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return list;
    }

    /**
     * data is null after a timeout; the cast throws ClassCastException if the fragment does not
     * implement NewsListFeedListener.
     */
    @Override
    protected void onPostExecute(ArrayList<NewsItemVO> data) {
        ((NewsListFeedListener) fragment).processFeedResult(data, feedId);
        super.onPostExecute(data);
    }
}
