/*
 * Downloads a match lineup XML and turns it into rows that pair the players of both teams.
 * doInBackground reads the feed with an XmlPullParser and puts each Name into the list of the team
 * whose Team1 or Team2 tag was seen last. It then zips the two lists by position into
 * MatchLineupVO rows, and onPostExecute hands the rows and the feed id to MatchLineupFragment. A
 * timeout yields null. Other read or parse errors yield an empty list, because the rows are only
 * built after the whole document has been read.
 */
package galreTix.Main.matches.feed;

import android.os.AsyncTask;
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

import galreTix.Main.matches.MatchLineupFragment;
import galreTix.Main.matches.vo.MatchLineupVO;
import galreTix.Main.util.Utilities;

/**
 * Retrieve match lineups data
 * 
 * 
 */
public class MatchLineupFeedTask extends
		AsyncTask<Void, Integer, ArrayList<MatchLineupVO>> {
	private MatchLineupFragment fragment;
	private String feedUrl;
	private String feedId;

	public MatchLineupFeedTask(MatchLineupFragment fragment, String feedUrl,
			String feedId) {
		this.fragment = fragment;
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
		// Cancelling when offline makes AsyncTask skip onPostExecute, so the fragment gets no
		// result.
		if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت",
					Toast.LENGTH_LONG).show();
			cancel(true);
		}
	}

	@Override
	protected ArrayList<MatchLineupVO> doInBackground(Void... params) {
		ArrayList<MatchLineupVO> items = new ArrayList<MatchLineupVO>();
		ArrayList<String> team1Players = new ArrayList<String>();
		ArrayList<String> team2Players = new ArrayList<String>();
		BufferedInputStream bis = null;
		try {
			URL url = new URL(feedUrl);
			URLConnection connection = url.openConnection();
			// 20000 ms for both connect and read, twice the limit used by the actions and matches
			// tasks.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			bis = new BufferedInputStream(
					connection.getInputStream());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(bis, "UTF-8");
			int eventType = xpp.getEventType();

			// Stays 0 until a Team1 or Team2 start tag appears and is never reset at their end
			// tags: a Name after the Team2 section still goes to team 2, and a Name before any
			// team tag is ignored.
			int teamNum = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("Team1")) {
						teamNum = 1;
					} else if (xpp.getName().equals("Team2")) {
						teamNum = 2;
					} else if (xpp.getName().equals("Name")) {
						if (teamNum == 1) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, which the next() call below steps past.
							team1Players.add(xpp.nextText());
						} else if (teamNum == 2) {
							team2Players.add(xpp.nextText());
						}
					}
					break;
				}
				eventType = xpp.next();
			}
			// The row count is the larger team's size: with 11 and 9 names, rows 10 and 11 get
			// player1 only, and their player2 keeps the value a new MatchLineupVO has.
			int maxSize=Math.max(team1Players.size(), team2Players.size());
			for (int i=0;i<maxSize;i++){
				MatchLineupVO matchLineup=new MatchLineupVO();
				if (team1Players.size()>i){
					matchLineup.player1=team1Players.get(i);
					
				}
				if (team2Players.size()>i){
					matchLineup.player2=team2Players.get(i);
					
				}
				items.add(matchLineup);
			}
		} catch (SocketTimeoutException e) {
			items = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including a timeout, so the opened stream is closed; bis stays
			// null when opening the connection failed.
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				// the result is already read
			}
		}

		return items;
	}

	@Override
	protected void onPostExecute(ArrayList<MatchLineupVO> result) {
		fragment.processFeedResult(result, feedId);
		super.onPostExecute(result);
	}
}
