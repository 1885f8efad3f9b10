/*
 * Downloads an XML album feed on a background thread and parses it with a pull parser into AlbumVO
 * objects, each holding its list of PhotoVO objects. The result goes back on the UI thread to the
 * owning fragment, which must implement AlbumsFeedListener, together with feedId so that one
 * listener can tell feeds apart. A timeout, I/O error or XML error gives null instead of a list,
 * while a well-formed feed with no albums gives an empty list.
 */
package galreTix.Main.albums.feed;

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

import galreTix.Main.albums.vo.AlbumVO;
import galreTix.Main.albums.vo.PhotoVO;
import galreTix.Main.util.Utilities;

public class AlbumsFeedTask extends AsyncTask<Void, Integer, ArrayList<AlbumVO>> {

    private Fragment fragment;
    private String feedUrl, feedId;


    public AlbumsFeedTask(Fragment fragment, String feedUrl, String feedId) {
        this.fragment = fragment;
        // The URL goes through Utilities.convertArabicNumbersToEnglish before use, because
        // String.format with %d follows the default locale, which may not print ASCII digits.
        this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
        this.feedId = feedId;
    }


    protected void onPreExecute() {
        // Without a network a long toast is shown and the task is cancelled. A cancelled AsyncTask
        // calls onCancelled instead of onPostExecute, so the listener gets no result for this
        // request.
        if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
            Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
            cancel(true);
        }
    }



    @Override
    protected ArrayList<AlbumVO> doInBackground(Void... params) {
        ArrayList<AlbumVO> albumsList = new ArrayList<AlbumVO>();
        BufferedInputStream bis = null;
        try {

            URL url = new URL(feedUrl);
            URLConnection conn = url.openConnection();
            // Connecting and reading may each stall for at most 20 seconds before a
            // SocketTimeoutException.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);

            bis = new BufferedInputStream(conn.getInputStream());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(bis, "UTF-8");
            int eventType = xpp.getEventType();

            // album and photo are the objects currently open. A Title inside a Photo names the
            // photo, otherwise it names the album, and tags outside an open album are ignored.
            AlbumVO album=null;
            PhotoVO photo=null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    // An Album start tag replaces any album left unclosed. Thumbnail values have
                    // "_thumb" removed, so "a_thumb.jpg" becomes "a.jpg".
                    if (xpp.getName().equals("Album")) {      // start new "Album" object
                        album = new AlbumVO();
                    }
                    else if(xpp.getName().equals("Title")){
                        if(photo!=null)
                            photo.title=xpp.nextText();
                        else if(album!=null)
                            album.title=xpp.nextText();
                    }
                    else if(xpp.getName().equals("URL") && album!=null)
                        album.url=xpp.nextText();
                    else if(xpp.getName().equals("Thumbnail") && album!=null)
                        album.thumbnail=xpp.nextText().replace("_thumb", "");
                    else if(xpp.getName().equals("Date") && album!=null)
                        album.date=xpp.nextText();
                    else if(xpp.getName().equals("Photo") && album!=null){      // start new "Photo" object
                        photo=new PhotoVO();
                        album.photos.add(photo);
                    }
                    else if(xpp.getName().equals("id") && photo!=null)
                        photo.id = Integer.parseInt(xpp.nextText());
                    else if(xpp.getName().equals("Link") && photo!=null)
                        photo.link=xpp.nextText();

                } else if (eventType == XmlPullParser.END_TAG) {
                    // Albums join the list only at their end tag, so a feed cut off in the middle
                    // of an album ends in a caught exception and null rather than a partial list.
                    if (xpp.getName().equals("Album")) {            // finish parsing current "Album" object and add it to the list
                        albumsList.add(album);
                        album=null;
                    }
                    else if(xpp.getName().equals("Photo")){         // finish parsing current "Photo" object
                        photo=null;
                    }

                }
                eventType = xpp.next();
            }

        } catch (SocketTimeoutException e) { // albumsList will be null if timed out
            // This catch must come before the IOException catch, which would otherwise cover it,
            // since SocketTimeoutException extends IOException.
            albumsList = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            albumsList = null;
        } catch (IOException e) {
            e.printStackTrace();
            albumsList = null;
        } finally {
            // The stream is closed on every path, and a failing close is only logged.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    return albumsList;
}

    @Override
    protected void onPostExecute(ArrayList<AlbumVO> result) {
        // The cast throws ClassCastException unless the fragment implements AlbumsFeedListener.
        AlbumsFeedListener fragmentInterface = (AlbumsFeedListener) fragment;
        fragmentInterface.processFeedResult(result, feedId);
        super.onPostExecute(result);
    }

}
