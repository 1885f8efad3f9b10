/*
 * Downloads an XML scorers feed off the main thread and turns it into ScorerVO objects for a
 * fragment. onPreExecute checks the network first and cancels the task when offline.
 * doInBackground opens the connection and pull-parses the stream. onPostExecute casts the fragment
 * to ScorersFeedListener and passes it the list with the feed id. The result is null on a socket
 * timeout and otherwise the scorers read so far, even when a later parse or I/O error stopped the
 * loop.
 */
package galreTix.Main.tours.scorers.feed;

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

import galreTix.Main.tours.scorers.vo.ScorerVO;
import galreTix.Main.util.Utilities;

public class ScorersFeedTask extends AsyncTask<Void, Integer, ArrayList<ScorerVO>> {
		
	private Fragment fragment;
	private String feedUrl;	
	private String feedId;
	
	public ScorersFeedTask(Fragment fragment, String feedUrl, String feedId){
		this.fragment = fragment;
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.feedId = feedId;
	}
	
	@Override
	protected void onPreExecute(){
	
		if(!Utilities.isNetworkAvailable(fragment.getActivity())){
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
			// Cancelling before the background work starts makes AsyncTask call onCancelled
			// instead of onPostExecute, so the listener is never called.
			cancel(true);
		}
	}
	
	@Override
	protected ArrayList<ScorerVO> doInBackground(Void... params){

		ArrayList<ScorerVO> list = new ArrayList<ScorerVO>();	
		BufferedInputStream bis = null;
		
		try{
			URL url = new URL(feedUrl);
			URLConnection conn = url.openConnection();
			// Both limits are 20 seconds, and exceeding either raises SocketTimeoutException,
			// which makes the task return null.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			bis = new BufferedInputStream(conn.getInputStream());
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            	           
            // We will get the XML from an input stream
            xpp.setInput(bis, "UTF-8");
                       
            int eventType = xpp.getEventType();
            ScorerVO vo = null;
             
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	 if(eventType == XmlPullParser.START_TAG) {                 
              
            		 // ITEM
            		 if (xpp.getName().equals("item")){
            			 // Each item element starts a new scorer, which is added to the list at
            			 // once so that later title and Goals tags fill it in place; for example
            			 // <item><title>A</title><Goals>3</Goals></item> gives one scorer named A
            			 // with 3 goals.
            			 vo = new ScorerVO();

            			 list.add(vo);
            		 }
        
            		 // TITLE
            		 else if (xpp.getName().equals("title")&&(vo!=null)){
            			 // The null check skips any title tag seen before the first item.
            			 vo.name = xpp.nextText();
            		 }
        
            		 // GOALS
            		 else if (xpp.getName().equals("Goals")&&(vo!=null)){
            			 vo.goals = Integer.valueOf(xpp.nextText());
            		 }
            	 }
            	 eventType = xpp.next();
            }			
		}catch(SocketTimeoutException te){
			// A timeout returns null rather than a partial list, so the listener can tell it apart
			// from an empty feed.
			return null;			
		} catch (XmlPullParserException e) {
			// Parser errors and other I/O errors fall through to the final return with whatever
			// scorers were read before the failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				// the result is already read
			}
		}
		
		return list;
	}
	
	@Override
	protected void onPostExecute(ArrayList<ScorerVO> list){
	
		((ScorersFeedListener) fragment).processFeedResult(list, feedId);
		super.onPostExecute(list);
	}
}
