/*
 * Downloads an XML feed of rounds and matches on a background thread and hands the parsed result
 * to the fragment that started it. onPreExecute runs first and cancels the task when no network is
 * available. doInBackground then walks the document with a pull parser, filing each match under
 * the round element that encloses it. onPostExecute passes the resulting map, or null on a
 * connection or parse failure, to the fragment as a MatchesFeedListener.
 */
package galreTix.Main.tours.matches.feed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.matches.vo.RoundVO;
import galreTix.Main.util.Utilities;

public class MatchesFeedTask extends AsyncTask<Void, Integer, LinkedHashMap<RoundVO, ArrayList<MatchVO>>> {

	/**
	 * Must implement MatchesFeedListener, since onPostExecute casts it; its activity is also the
	 * context for the network check and the toast.
	 */
	private Fragment fragment;
	private String feedUrl;
	private String feedId;
	
	public MatchesFeedTask(Fragment fragment, String feedUrl, String feedId) {
        this.fragment = fragment;
		// The URL opened later is the output of Utilities.convertArabicNumbersToEnglish on the
		// given string, not the string itself.
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.feedId = feedId;
    }

    @Override
    protected void onPreExecute() { 
    	// Once cancelled here, AsyncTask calls onCancelled instead of onPostExecute, so the
    	// listener gets no result at all.
    	if (!Utilities.isNetworkAvailable(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
			cancel(true);
		}
    }
    
	@Override
	protected LinkedHashMap<RoundVO, ArrayList<MatchVO>> doInBackground(Void... params) {
		// Keeps rounds in feed order; RoundVO has no equals or hashCode, so each Round element is
		// its own key even when names repeat.
		LinkedHashMap<RoundVO, ArrayList<MatchVO>> map = new LinkedHashMap<RoundVO, ArrayList<MatchVO>>();
		BufferedInputStream bufferedInputStream = null;
		try {
			URL url =  new URL(feedUrl);
			URLConnection connection = url.openConnection();
			// Connect and read each wait up to 20000 ms, or 20 s. A timeout, like any other read or
			// parse error, makes the task return null.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			bufferedInputStream = new BufferedInputStream(connection.getInputStream());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(bufferedInputStream, "UTF-8");
			int eventType = xpp.getEventType();
			RoundVO round = null;
			MatchVO match = null;
			ArrayList<MatchVO> matches = null;
			// This counts closed Round elements. It drives the placeholder insertion below.
			int roundsCount = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if(eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("Round")) {
						round = new RoundVO();
						matches = new ArrayList<MatchVO>();
						// The list goes into the map before it is filled; later match elements are
						// added to this same list until the next Round starts.
						map.put(round, matches);
					} else if (xpp.getName().equals("Name")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the loop end moves past it. Round fields are set with
						// no null check, so they assume a Round element came first.
						round.name = xpp.nextText();
					} else if (xpp.getName().equals("Level")) {
						round.level = xpp.nextText();
					} else if (xpp.getName().equals("Index")) {
						round.index = Integer.valueOf(xpp.nextText());
					} else if(xpp.getName().equals("match")) {
						match = new MatchVO();
						matches.add(match);
					} else if (xpp.getName().equals("Matchid") && match != null) {
						match.matchId = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("team1") && match != null) {
						match.team1 = xpp.nextText();
					} else if (xpp.getName().equals("team2") && match != null) {
						match.team2 = xpp.nextText();
					} else if (xpp.getName().equals("Details") && match != null) {
						match.sharingUrl = xpp.nextText();
					} else if (xpp.getName().equals("Team1Score") && match != null) {
						match.team1Score = xpp.nextText();
					} else if (xpp.getName().equals("Team2Score") && match != null) {
						match.team2Score = xpp.nextText();
					} else if (xpp.getName().equals("Team1Logo") && match != null) {
						match.team1Logo = xpp.nextText();
					} else if (xpp.getName().equals("Team2Logo") && match != null) {
						match.team2Logo = xpp.nextText();
					} else if (xpp.getName().equals("timestamp") && match != null) {
						match.date = xpp.nextText();
					} else if (xpp.getName().equals("isPenalty") && match != null) {
						// "TRUE" or "True" also give true; any other text gives false.
						match.isPenalty = xpp.nextText().toLowerCase().equals("true");
					} else if (xpp.getName().equals("Team1Penalty") && match != null) {
						match.team1Penalty = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("Team2Penalty") && match != null) {
						match.team2Penalty = Integer.parseInt(xpp.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equals("Round")) {
						roundsCount++;
						// every sixth round gets an ad placeholder entry
						if (roundsCount > 5) {
							matches.add(new MatchVO(-5));
							roundsCount = 0;
						}
					}
				}
				eventType = xpp.next();
			}
			
		} catch (SocketTimeoutException e) {
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and after each caught failure, so the stream is closed before either
			// return.
			try {
				if (bufferedInputStream != null)
					bufferedInputStream.close();
			} catch (IOException e) {
				// the result is already read
			}
		}
		return map;
	}
	
    @Override
    protected void onPostExecute(LinkedHashMap<RoundVO, ArrayList<MatchVO>> map) {
    	((MatchesFeedListener)fragment).processFeedResult(map, feedId);
        super.onPostExecute(map);
    }
}
