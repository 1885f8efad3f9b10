/*
 * Downloads a minute-by-minute match commentary XML and returns its events along with the current
 * score. doInBackground reads the feed with an XmlPullParser. Team names and scores go into the
 * teamScore field, each Actions tag starts a new MinByMinVO, and the text, minute and icon tags
 * fill the most recent one. onPostExecute passes the events, the feed id and teamScore to
 * MatchMinByMinFragment; AsyncTask makes fields written in doInBackground visible there. A timeout
 * returns null, while other errors return the events read so far.
 */
package galreTix.Main.matches.feed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import galreTix.Main.matches.MatchMinByMinFragment;
import galreTix.Main.matches.vo.MinByMinVO;
import galreTix.Main.matches.vo.TeamScore;
import galreTix.Main.util.Utilities;

public class MatchMinByMinFeedTask extends
		AsyncTask<Void, Integer, ArrayList<MinByMinVO>> {

	private MatchMinByMinFragment fragment;
	private String feedUrl;
	private String feedId;
	/**
	 * Created once per task and filled during the parse; any field the feed lacks keeps the value
	 * a new TeamScore has.
	 */
	TeamScore teamScore;

	public MatchMinByMinFeedTask(MatchMinByMinFragment fragment,
			String feedUrl, String feedId) {
		super();
		teamScore = new TeamScore();
		this.fragment = fragment;
		this.feedUrl = Utilities.convertArabicNumbersToEnglish(feedUrl);
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
		// The network check runs only while the fragment is attached, because isNetworkAvailable
		// needs its activity; a detached fragment skips the check and the task goes ahead.
		if (fragment != null && fragment.isAdded()) {
			if (!isNetworkAvailable()) {
				Toast.makeText(fragment.getActivity(), "تعذر الإتصال بالإنترنت",
						Toast.LENGTH_LONG).show();
				cancel(true);
			}
		}
	}

	@Override
	protected ArrayList<MinByMinVO> doInBackground(Void... params) {
		ArrayList<MinByMinVO> items = new ArrayList<MinByMinVO>();
		// Starts as a placeholder that is not in items, so Actiontext, ActionMin or ActionIcon
		// tags before the first Actions tag are read but not returned.
		MinByMinVO minByMinVO= new MinByMinVO();
		BufferedInputStream bis = null;
		
		try {
			URL url = new URL(feedUrl);
			URLConnection connection = url.openConnection();
			// 20-second connect and read limits; exceeding either throws SocketTimeoutException.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			bis = new BufferedInputStream(
					connection.getInputStream());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(bis, "UTF-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("team1")) {
						teamScore.team1 = xpp.nextText();
					} else if (xpp.getName().equals("team2")) {
						teamScore.team2 = xpp.nextText();
					} else if (xpp.getName().equals("Team1Score")) {
						teamScore.team1Score=xpp.nextText();
					} else if (xpp.getName().equals("Team2Score")) {
						teamScore.team2Score=xpp.nextText();
					} else if (xpp.getName().equals("Actions")) {
						minByMinVO = new MinByMinVO();
						// Added at once, so the tags that follow fill an object already in the
						// list, in feed order.
						items.add(minByMinVO);
					}else if (xpp.getName().equals("Actiontext")) {
						minByMinVO.text = xpp.nextText();
					} else if (xpp.getName().equals("ActionMin")) {
						try {
							// Trimming lets ' 45 ' parse as 45.
							minByMinVO.min = Integer.parseInt(xpp.nextText().trim());
						} catch (NumberFormatException e) {
							// An event with an empty or non-numeric minute keeps minute 0.
						}
					} else if (xpp.getName().equals("ActionIcon")) {
						minByMinVO.icon = xpp.nextText();
					}
					break;
				}
				eventType = xpp.next();
			}

		} catch (SocketTimeoutException e) {
			// Only a timeout discards the events; XML and other I/O errors keep those parsed
			// before the failure, and teamScore keeps whatever it had received.
			items = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed on every path; bis is null when the connection could not be opened.
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				// the result is already read
			}
		}

		return items;
	}

	@Override
	protected void onPostExecute(ArrayList<MinByMinVO> result) {
		// Runs only when the task was not cancelled; teamScore is passed even when result is null
		// after a timeout.
		fragment.processFeedResult(result, feedId,teamScore);
		super.onPostExecute(result);
	}

	/**
	 * True only for an active network that is connected; with no active network the info is null,
	 * so the result is false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) fragment
				.getActivity().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
