/*
 * Shows a tournament's matches under three tabs, one each for next, current and previous matches,
 * with swipe and tap-to-reload refresh. onActivityCreated builds the tabs and loading views, then
 * loadContent starts a MatchesFeedTask whose result comes back through processFeedResult. That
 * result, a map of rounds to match lists, is kept in matchesListMap. navTabNewLogic then picks the
 * round whose index equals the selected day, and displayMatches draws its matches into loList,
 * grouped by date. The shared state is day, dataLoaded and matchesListMap, and nothing is drawn
 * until the first result has set dataLoaded.
 */
package galreTix.Main.tours.matches;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.matches.feed.MatchesFeedListener;
import galreTix.Main.tours.matches.feed.MatchesFeedTask;
import galreTix.Main.tours.matches.vo.RoundVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.DateFormatter;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

@SuppressLint("InflateParams")
public class MatchesFragment extends Fragment implements
        TabHost.OnTabChangeListener, 
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        MatchesFeedListener {

	
	/**
	 * Kept from onCreateView so the later row inflation in navTabNewLogic, navTab and
	 * displayMatches can reuse it.
	 */
	private LayoutInflater inflater;

	// top tabs
	private TabHost tabHost;
	/**
	 * Selected tab as a number: 0 previous, 1 current, 2 next, as set in onTabChanged;
	 * navTabNewLogic compares it with RoundVO.index.
	 */
	private int day;
	private int currentIndex;
	
	// layout content
	
	private LinearLayout loList;
	
	// loading and requests
	ProgressBar pbLoading;
	/**
	 * At most one request is left running: loadContent and onPause cancel a running task before
	 * anything else.
	 */
	private MatchesFeedTask feedTask;
	/**
	 * Stays false until the first feed result arrives, so tab changes before then draw nothing.
	 */
	private boolean dataLoaded;

	// parameters
	private int tourId;
	/**
	 * Rounds in the order the feed returned them; navTab picks a round by its position in this
	 * map, so the insertion order matters there.
	 */
	private LinkedHashMap<RoundVO, ArrayList<MatchVO>> matchesListMap;

	SwipeRefreshLayout swipe_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		this.inflater = inflater;
		View root = inflater.inflate(R.layout.fragment_matches, container, false);
		
		// A swipe starts a new load; the refreshing spinner is switched off again in
		// processFeedResult.
		swipe_container = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContent();
            }
        });
        
        
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Bundle.getInt yields 0 when the "tourId" argument is absent, and that 0 then goes into
		// the request.
		tourId = getArguments().getInt("tourId");
		
		// Both steps need getView(), which is only set once onCreateView has returned, and they
		// must come before loadContent because it uses pbLoading.
		initTab();
		initWall();
		
		dataLoaded = false;
		currentIndex = 1;
		
		loadContent();

		super.onActivityCreated(savedInstanceState);
	}

	public void loadContent() {

		// Cancelling the running task leaves only the new request in flight.
		if (feedTask != null
				&& feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
			feedTask.cancel(true);

		
		// Locale.US keeps the tour id in ASCII digits; the "matchesList" tag comes back to
		// processFeedResult, which ignores any other tag.
		feedTask = new MatchesFeedTask(this, String.format(Locale.US,
				"http://feeds.sports-feed.example/Arpu/TourMatches.aspx?tourid=%d&langid=1", tourId), "matchesList");
		feedTask.execute();
		
		// The progress bar shows and the reload panel hides until processFeedResult decides which
		// of them stays.
		pbLoading.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
	}

	private void initTab() {

		tabHost = (TabHost) getView().findViewById(R.id.tabHost);
		tabHost.setup();

		// All three tabs share the tab1 content view, and only the tag changes. onTabChanged
		// matches these exact tag strings, so they must stay identical in both places.
		TabHost.TabSpec nextSpec = tabHost.newTabSpec("المباريات التالية");
		nextSpec.setIndicator("المباريات التالية");
		nextSpec.setContent(R.id.tab1);

		TabHost.TabSpec currentSpec = tabHost.newTabSpec("المباريات الحالية");
		currentSpec.setIndicator("المباريات الحالية");
		currentSpec.setContent(R.id.tab1);

		TabHost.TabSpec previousSpec = tabHost.newTabSpec("المباريات السابقة");
		previousSpec.setIndicator("المباريات السابقة");
		previousSpec.setContent(R.id.tab1);

		tabHost.addTab(nextSpec); // Next matches
		tabHost.addTab(currentSpec); // Current matches
		tabHost.addTab(previousSpec); // Previous matches
		// The current tab is selected before the listener is attached, so onTabChanged does not
		// fire here; day is therefore set by hand to match.
		tabHost.setCurrentTab(1);
		day = 1;

		tabHost.setOnTabChangedListener(this);

		// Restyles every tab title; a tab view with no title TextView is skipped.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);

			TextView tv = (TextView) view.findViewById(android.R.id.title);
			if (tv == null)
				continue;
			tv.setTextColor(Color.BLACK);
			tv.setTypeface(Font.light);

			view.setBackgroundResource(R.drawable.tab_selector);
		}
	}

	private void initWall() {
		pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
		getView().findViewById(R.id.loReload).setOnClickListener(this);

		loList = (LinearLayout) getView().findViewById(R.id.loMatches);
		loList.setGravity(Gravity.CENTER);

	}

	private void navTabNewLogic() {

		if (!dataLoaded)
			return;

		loList.removeAllViews();

		// A null or empty map shows the no-matches row; in this method that row appears only in
		// this case.
		if (matchesListMap == null || matchesListMap.isEmpty())
		{
			// no matches
			View row = inflater.inflate(R.layout.row_empty, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 30, 0, 10);
			row.setLayoutParams(params);
			((TextView) row.findViewById(R.id.title))
					.setText("لا توجد مباريات");
			loList.addView(row);
			
			return;
		}

		// Draws only the first round whose index equals day. The scan stops at a null key, and if
		// no round matches, loList stays empty.
		for (Map.Entry<RoundVO, ArrayList<MatchVO>> entry : matchesListMap
				.entrySet()) {

			if (entry.getKey() == null)
				break;

			if (entry.getKey().index == day) {
				displayMatches(entry.getValue());
				break;
			}
		}
	}

	@SuppressLint("InflateParams")
	private void navTab() {

		if (!dataLoaded)
			return;

		loList.removeAllViews();

		boolean displayNoMatches = true;

		if (matchesListMap != null
				&& matchesListMap.entrySet() != null) {

			int index = 0; // Zero At Start

			// Get Matches By day
			// 0 -> Previous
			// 1 -> Today
			// 2 -> Next
			for (Map.Entry<RoundVO, ArrayList<MatchVO>> entry : matchesListMap
					.entrySet()) {

				// Picks a round by position: with one round, only day 1 shows it; with two, day 1
				// shows the first and day 2 the second; with three, day 0, 1 and 2 show the first,
				// second and third.
				boolean success = ((day == 1) && (matchesListMap.size() == 1));
				success |= ((day == index + 1) && (matchesListMap.size() == 2));
				success |= ((day == index) && (matchesListMap.size() == 3));

				if (success) {
					displayMatches(entry.getValue());
					displayNoMatches = false;
					break;
				}
				++index;
			}
		}

		// Covers a null map, too few rounds for the selected day, and any other case where no
		// round matched.
		if (displayNoMatches) {
			View row = inflater.inflate(R.layout.row_empty, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 30, 0, 10);
			row.setLayoutParams(params);
			((TextView) row.findViewById(R.id.title))
					.setText("لا توجد مباريات");
			loList.addView(row);
		}


		// An ad is added after the list, then the view is logged with the day number.
		AdManager.insertAd(loList);

		AnalyticsManager.track("Sports/Tours matches - " + day);
		
		EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/Tours matches - " + day);
	}

	private void displayMatches(ArrayList<MatchVO> matchesList) {

		// lo holds the current date group; it is first set by the header branch, which the first
		// real match always enters because currDate starts null.
		String currDate = null;
		LinearLayout lo = null;
		View row = null;
		TextView tvTeam1Name = null;
		TextView tvTeam2Name = null;
		TextView score = null;
		ImageView ivTeam1Logo = null;
		ImageView ivTeam2Logo = null;
		TextView time = null;
		TextView live = null;
		TextView penalty = null;

		MatchVO vo;

		for (int i = 0; i < matchesList.size(); ++i) {

			vo = matchesList.get(i);

			if (vo == null)
				break;

			// the feed's ad placeholder (MatchVO(-5)) has no date: it becomes the ad slot
			if (vo._id == -5) {
				AdManager.insertAd(loList);
				continue;
			}

			// vo.date is expected as "yyyy-MM-dd HH:mm:ss", so the first 10 characters are the day
			// used for grouping.
			String date = vo.date.substring(0, 10);

			// start a new group whenever the day changes
			if (!date.equals(currDate)) {

				// The header text is the date part before the first space, formatted by
				// DateFormatter.
				String line = DateFormatter.format(vo.date.substring(0, vo.date
						.indexOf(" ")), "yyyy-MM-dd");

				row = inflater.inflate(R.layout.row_matches_group_title, null);

				TextView tv = (TextView) row.findViewById(R.id.tourName);
				tv.setText(line);
				tv.setTypeface(Font.medium);
				loList.addView(row);

				row = inflater.inflate(R.layout.lo_matches_group, null);
				loList.addView(row);
				lo = (LinearLayout) row.findViewById(R.id.lo);
			}

			row = inflater.inflate(R.layout.row_match, null);
			tvTeam1Name = ((TextView) row.findViewById(R.id.team1Name));
			tvTeam2Name = ((TextView) row.findViewById(R.id.team2Name));
			score = ((TextView) row.findViewById(R.id.score));
			ivTeam1Logo = ((ImageView) row.findViewById(R.id.team1Logo));
			ivTeam2Logo = ((ImageView) row.findViewById(R.id.team2Logo));
			time = ((TextView) row.findViewById(R.id.time));
			live = ((TextView) row.findViewById(R.id.live));
			penalty = ((TextView) row.findViewById(R.id.penalty));

			tvTeam1Name.setText(vo.team1);
			tvTeam2Name.setText(vo.team2);
			tvTeam1Name.setTypeface(Font.medium);
			tvTeam2Name.setTypeface(Font.medium);
			live.setTypeface(Font.medium);
			// Team 2's score is printed first, and LTR direction stops a right-to-left layout from
			// flipping the order.
			score.setText(vo.team2Score + " : " + vo.team1Score);
			score.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			// Takes the time part after the space and keeps HH:mm, e.g. "19:30:00" becomes
			// "19:30".
			time.setText(vo.date.split(" ")[1].substring(0, 5));

			Date matchDate = null;
			try {
				matchDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(vo.date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// upcoming matches, and those whose date doesn't parse, are not clickable
			if (matchDate == null || matchDate.after(new Date())) {
				row.setEnabled(false);
				row.setOnClickListener(null);
			} else {
				row.setTag(vo);
				row.setOnClickListener(this);
			}

			// A live match shows the live label in place of the kick-off time.
			if (vo.isLive)
				time.setVisibility(View.GONE);
			else
				live.setVisibility(View.GONE);

			if (vo.isPenalty) {

				// Builds e.g. "(4 : 3)" with team 2's penalties first, matching the score order.
				StringBuilder builder = new StringBuilder();
				builder.append("(");
				builder.append(vo.team2Penalty);
				builder.append(" : ");
				builder.append(vo.team1Penalty);
				builder.append(")");
				penalty.setText(builder.toString());

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// With penalties shown, the time is moved below the penalty text.
				params.addRule(RelativeLayout.BELOW, R.id.penalty);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.setMargins(0, 0, 0, 0);
				time.setLayoutParams(params);
			} else
				penalty.setVisibility(View.GONE);

			// Logos load only when their URL is not a null string, and a loading error is only
			// logged.
			try {
				if (!Utilities.isNullString(vo.team1Logo))
					ImageLoader.getInstance().displayImage(vo.team1Logo,
							ivTeam1Logo);
				if (!Utilities.isNullString(vo.team2Logo))
					ImageLoader.getInstance().displayImage(vo.team2Logo,
							ivTeam2Logo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			lo.addView(row);

			// A 2-pixel grey separator goes after every match except the last in the list.
			if (i < matchesList.size() - 1) {
				View separator = new View(getActivity());
				separator.setBackgroundColor(0xFFEEEEEE);
				lo.addView(separator, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2));
			}

			currDate = date;
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		// Cancels a running request when the fragment pauses.
		if (feedTask != null
				&& feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
			feedTask.cancel(true);
	}

	@Override
	public void onTabChanged(String tabId) {

		if (tabId.equals("المباريات التالية")) {
			day = 2;
		} else if (tabId.equals("المباريات الحالية")) {
			day = 1;
		} else if (tabId.equals("المباريات السابقة")) {
			day = 0;
		}

		// Redraws through navTabNewLogic; navTab is not used here.
		navTabNewLogic();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.loReload)
			loadContent();
		else if (v.getTag() instanceof MatchVO) {

			MatchVO vo = (MatchVO) v.getTag();

			// Opens match details through the static MainActivity.instance, and only when it is
			// set.
			if (vo != null && MainActivity.instance != null) {
				MainActivity.instance.gotoMatchDetails(vo);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == R.id.loMatches && getActivity() != null) {

			// Casts the host activity to MainActivity for the navigation call.
			MatchVO vo = (MatchVO) parent.getItemAtPosition(position);

			((MainActivity) getActivity()).gotoMatchDetails(vo);
		}
	}

	@Override
	public void processFeedResult(LinkedHashMap<RoundVO, ArrayList<MatchVO>> map, String tag) {
		
		// Drops results that arrive after the fragment has left its activity or lost its view.
		if (getView() == null || !isAdded() || getActivity() == null)
			return;

		swipe_container.setRefreshing(false);
		
		pbLoading.setVisibility(View.GONE);

		if (tag.equals("matchesList")) {

			// dataLoaded is set even when the map is null. In that case the reload panel shows and
			// matchesListMap keeps its earlier value.
			dataLoaded = true;

			if (map == null)
				getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
			else {

				matchesListMap = map;
				navTabNewLogic();

				// The view is logged with the current day, after drawing.
				AnalyticsManager.track("Sports Tours matches - " + day);
				
				EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports Tours matches - " + day);
			}
		} 
	}
}
