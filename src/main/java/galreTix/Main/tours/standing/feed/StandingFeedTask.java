/*
 * Downloads an XML standings feed in the background and builds a list of GroupVO objects, each
 * holding its teams as StandingVO entries. onPreExecute cancels the task when offline.
 * doInBackground pull-parses the stream and tracks the current group and the team being filled.
 * onPostExecute casts the fragment to StandingFeedListener and hands it the list and feed id. The
 * result is null on a socket timeout and otherwise the groups read so far, even after a parse
 * error or I/O error.
 */
package galreTix.Main.tours.standing.feed;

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

import galreTix.Main.tours.standing.vo.GroupVO;
import galreTix.Main.tours.standing.vo.StandingVO;
import galreTix.Main.util.Utilities;

public class StandingFeedTask extends AsyncTask<Void, Integer, ArrayList<GroupVO>> {
		
	private Fragment fragment;
	private String feedUrl;	
	private String feedId;
	
	public StandingFeedTask(Fragment fragment, String feedUrl, String feedId){
		this.fragment = fragment;
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.feedId = feedId;
	}
	
	@Override
	protected void onPreExecute(){
	
		if(!Utilities.isNetworkAvailable(fragment.getActivity())){
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
			// A cancel here, before the background work starts, means onPostExecute never runs and
			// the fragment gets no callback.
			cancel(true);
		}
	}
	
	@Override
	protected ArrayList<GroupVO> doInBackground(Void... params){

		ArrayList<GroupVO> list = new ArrayList<GroupVO>();	
		// Default group with id -1, not yet in the list; teams that arrive before any Group tag
		// are collected here.
		GroupVO vo = new GroupVO(); vo.groupId = -1;
		BufferedInputStream bis = null;
		
		try{
			URL url = new URL(feedUrl);
			URLConnection conn = url.openConnection();
			// A 20-second connect or read limit; exceeding either leads to the null return below.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			bis = new BufferedInputStream(conn.getInputStream());
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            	           
            // We will get the XML from an input stream
            xpp.setInput(bis, "UTF-8");
                       
            int eventType = xpp.getEventType();
            StandingVO standingVO = null;
             
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	 if(eventType == XmlPullParser.START_TAG) {                 
              
            		 // GROUPS
            		 if (xpp.getName().equals("Group")){
            			 // Each Group tag replaces the current group and adds it to the list at
            			 // once, so that later Name tags, GroupId tags and closed teams fill it in
            			 // place.
            			 vo = new GroupVO();
            			 list.add(vo);
            		 }
            		 
            		 // GROUP NAME
            		 else if (xpp.getName().equals("Name")&&(vo!=null)){
            			// Tag matching is case-sensitive: Name holds the group's name, while
            			// lowercase name holds the team's name.
            			vo.groupName = xpp.nextText();
            		 }
            		 
            		 // GROUP ID
            		 else if (xpp.getName().equals("GroupId")&&(vo!=null)){
            			vo.groupId = Integer.valueOf(xpp.nextText());
            		 }
            		 
            		 // TEAM
            		 else if (xpp.getName().equals("Team")){
            			 // A Team tag starts a new team, and its fields are set only while
            			 // standingVO is non-null, which is between the Team start tag and end
            			 // tag.
            			 standingVO = new StandingVO();
            		 }
        		 
            		 // TEAM ID
            		 else if (xpp.getName().equals("teamID")&&(standingVO!=null)){
            			 standingVO.teamId = Integer.valueOf(xpp.nextText());
            		 }
            		 
            		 // TEAM NAME
            		 else if (xpp.getName().equals("name")&&(standingVO!=null)){
            			 standingVO.teamName = xpp.nextText();
            		 }      		        		
        		 
            		 // TEAM LOGO
            		 else if (xpp.getName().equals("logo")&&(standingVO!=null)){
            			 standingVO.teamLogo = xpp.nextText();
            		 }       
            		 
            		 // PLAYED
            		 else if (xpp.getName().equals("played")&&(standingVO!=null)){
            			 standingVO.played = Integer.valueOf(xpp.nextText());
            		 }        
            		 
            		 // WIN
            		 else if (xpp.getName().equals("win")&&(standingVO!=null)){
            			 standingVO.win = Integer.valueOf(xpp.nextText());
            		 }        
            		 
            		 // LOSE
            		 else if (xpp.getName().equals("lose")&&(standingVO!=null)){
            			 standingVO.lose = Integer.valueOf(xpp.nextText());
            		 }        
            		 
            		 // TIE
            		 else if (xpp.getName().equals("tie")&&(standingVO!=null)){
            			 standingVO.tie = Integer.valueOf(xpp.nextText());
            		 }        

            		 // GOALS FOR
            		 else if (xpp.getName().equals("goalsfor")&&(standingVO!=null)){
            			 standingVO.goalsFor = Integer.valueOf(xpp.nextText());
            		 }        
            		 
            		 // GOALS AGAINST
            		 else if (xpp.getName().equals("goalsagainst")&&(standingVO!=null)){
            			 standingVO.goalsAgainst = Integer.valueOf(xpp.nextText());
            		 }  
            		 
            		 // POINTS
            		 else if (xpp.getName().equals("Points")&&(standingVO!=null)){
            			 standingVO.points = Integer.valueOf(xpp.nextText());
            		 }       
            	 }
            	 else if(eventType == XmlPullParser.END_TAG) {
            		 if (xpp.getName().equals("Team")){
            			 // The finished team is attached to the current group on its end tag, and
            			 // the reference is cleared so that field tags outside a Team are ignored;
            			 // a Group containing two Team elements ends with two standing items.
            			 vo.standingItems.add(standingVO);
            			 standingVO = null;
            		 }
            	 }
            	 eventType = xpp.next();
            }			
		}catch(SocketTimeoutException te){
			// A timeout returns null rather than a partial list, which the fragment answers with a
			// no-connection row and a reload button.
			return null;			
		} catch (XmlPullParserException e) {
			// Parse errors and I/O errors still fall through to return the groups read so far.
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
		
		// feeds without groups put all teams into the default group
		if(vo.standingItems.size()> 0 && list.size() == 0)
			list.add(vo);
		
		// The default group is added only when the feed had no Group tags and the group collected
		// teams. Three Team elements and no Group give one group with id -1 and three teams, while
		// teams before the first Group in a grouped feed are dropped.
		return list;
	}
	
	@Override
	protected void onPostExecute(ArrayList<GroupVO> list){
	
		((StandingFeedListener) fragment).processFeedResult(list, feedId);
		super.onPostExecute(list);
	}
}
