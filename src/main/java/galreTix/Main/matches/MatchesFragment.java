/*
 * Lists the matches of one of three days, grouped by tour, under a three-tab header. Tab changes,
 * swipe-to-refresh, reload and a regained network connection all call loadMatches with a day
 * index. loadMatches cancels a running fetch, empties the container and starts a MatchesFeedTask.
 * processFeedResult then builds the views by hand into loList: a clickable header per tour, match
 * rows with separators, and an ad at the end. currentIndex remembers the chosen day for the
 * refresh paths. onResume starts an interstitial once, when the fragment is visible.
 */
package galreTix.Main.matches;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import galreTix.Main.BaseActivity;
import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.matches.feed.MatchesFeedListener;
import galreTix.Main.matches.feed.MatchesFeedTask;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

@SuppressWarnings("deprecation")
public class MatchesFragment extends Fragment implements TabHost.OnTabChangeListener, View.OnClickListener, MatchesFeedListener, ConnectionReceiver.ConnectionReceiverListener {


    /**
     * Kept from onCreateView because processFeedResult inflates every row with it.
     */
    private LayoutInflater inflater;
    /**
     * Day index sent to the feed: 2 for the first tab, 1 for the second, 0 for the third. Refresh,
     * reload and network recovery reuse it.
     */
    private int currentIndex;
    private MatchesFeedTask feedTask;
    /**
     * Last result, including null after a failure. onNetworkConnectionChanged reads it to decide
     * whether to retry.
     */
    private HashMap<TourVO, ArrayList<MatchVO>> itemsList;
    private TabHost tabHost;
    private LinearLayout loList;

    private ConnectionReceiver connectionReceiver;
    private IntentFilter intentFilter;
    ProgressBar pbLoading;
    SwipeRefreshLayout swipe_container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        swipe_container = view.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe reloads the current day. The refresh indicator is cleared in
                // processFeedResult.
                loadMatches(currentIndex);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both must run before loadMatches, which uses loList and pbLoading.
        initTab();
        initWall();

        // Index 1 matches the tab selected in initTab.
        currentIndex = 1;
        loadMatches(1);

        super.onActivityCreated(savedInstanceState);
    }

    private void initTab() {
        tabHost = (TabHost) getView().findViewById(R.id.tabHost);
        tabHost.setup();
        // All three tabs share the same content view tab1. Switching tabs only changes which day
        // is loaded into loList.
        TabHost.TabSpec tomorrowTab = tabHost.newTabSpec("غدا");
        tomorrowTab.setIndicator("غدا");
        tomorrowTab.setContent(R.id.tab1);
        TabHost.TabSpec todayTab = tabHost.newTabSpec("اليوم");
        todayTab.setIndicator("اليوم");
        todayTab.setContent(R.id.tab1);
        TabHost.TabSpec yesterdayTab = tabHost.newTabSpec("أمس");
        yesterdayTab.setIndicator("أمس");
        yesterdayTab.setContent(R.id.tab1);
        tabHost.addTab(tomorrowTab);
        tabHost.addTab(todayTab);
        tabHost.addTab(yesterdayTab);
        // The second tab is selected before the listener is set, so this does not trigger
        // onTabChanged or a duplicate load.
        tabHost.setCurrentTab(1);
        tabHost.setOnTabChangedListener(MatchesFragment.this);
        // Styles each tab. Tabs without a title view keep their default look.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tabView = tabHost.getTabWidget().getChildAt(i);
            TextView title = (TextView) tabView.findViewById(android.R.id.title);
            if (title != null) {
                title.setTextColor(Color.BLACK);
                title.setTypeface(Font.light);
                tabView.setBackgroundResource(R.drawable.tab_selector);
            }
        }
    }

    private void initWall() {
        pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        getView().findViewById(R.id.loReload).setOnClickListener(this);
        loList = (LinearLayout) this.getView().findViewById(R.id.loMatches);
        loList.setGravity(Gravity.CENTER);

    }

    private void loadMatches(int index) {
        Log.d("MatchesF.loadMatches()", "day=" + index);
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
            feedTask.cancel(true);
        // The container is cleared before fetching, so rows from the previous day don't mix with
        // the new ones.
        loList.removeAllViews();
        feedTask = new MatchesFeedTask(this,
                String.format(Locale.US, "http://feeds.matchcenter.example/Arpu/MatchesFeedBB.aspx?lang=1&day=%d&region=1", index),
                "matchesList");
        feedTask.execute();
        pbLoading.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);

        // Tracking fires on every load, including refreshes and tab changes.
        AnalyticsManager.track("Matches");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/matches");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
            feedTask.cancel(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, onResume is run again so the
        // interstitial logic below can happen.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Set once the interstitial has been started, so it starts at most once per fragment instance.
     */
    boolean isAdShown = false;

    @Override
    public void onResume() {
        super.onResume();

        // Hidden fragments skip the interstitial.
        if (getUserVisibleHint() == false) return;

        if (!isAdShown) {
            ((BaseActivity) getActivity()).initInterstitialAd(getActivity());
            isAdShown = true;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Maps the tab id to its day index and loads that day.
        if (tabId.equals("غدا")) {
            currentIndex = 2;
            loadMatches(2);
        } else if (tabId.equals("اليوم")) {
            currentIndex = 1;
            loadMatches(1);
        } else if (tabId.equals("أمس")) {
            currentIndex = 0;
            loadMatches(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by id and tag: reload, a MatchVO tag opens match details, and a TourVO
        // tag opens the tour. The last two need MainActivity.instance to be non-null.
        if (v.getId() == R.id.loReload) {
            loadMatches(currentIndex);
        } else if (v.getTag() != null && v.getTag() instanceof MatchVO && MainActivity.instance != null)
            MainActivity.instance.gotoMatchDetails((MatchVO) v.getTag());
        else if (v.getTag() != null && v.getTag() instanceof TourVO && MainActivity.instance != null)
            MainActivity.instance.gotoTour((TourVO) v.getTag());
    }

    @Override
    @SuppressLint("InflateParams")
    public void processFeedResult(HashMap<TourVO, ArrayList<MatchVO>> map, String feedType) {
        // The feed can return after the fragment is detached or its view is destroyed.
        if (isAdded() == false || getView() == null || getActivity() == null)
            return;

        swipe_container.setRefreshing(false);
        pbLoading.setVisibility(View.GONE);


        if (getActivity() == null)
            return;
        if (feedType.equals("matchesList")) {
            // Stored even when null, so a failed load still counts as nothing loaded.
            itemsList = map;
            if (map == null) {
                getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
            } else {
                if (map.isEmpty()) {
                    // An empty map gives a single "no matches" row with top and bottom margins.
                    View vi = inflater.inflate(R.layout.row_empty, null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 30, 0, 10);
                    vi.setLayoutParams(lp);
                    TextView title = (TextView) vi.findViewById(R.id.title);
                    title.setText("لا توجد مباريات");
                    loList.addView(vi);
                } else {
                    ArrayList<MatchVO> matchList;
                    // Tour groups appear in the HashMap's iteration order.
                    for (Map.Entry<TourVO, ArrayList<MatchVO>> entry : map.entrySet()) {
                        TourVO tour = entry.getKey();
                        matchList = entry.getValue();
                        // Each tour gets a clickable header tagged with the TourVO, then a group
                        // container whose inner lo holds its match rows.
                        View vi = inflater.inflate(R.layout.row_matches_group_title, null);
                        TextView tourName = (TextView) vi.findViewById(R.id.tourName);
                        tourName.setText(tour.tourName);
                        tourName.setTypeface(Font.medium);
                        vi.setTag(tour);
                        vi.setOnClickListener(this);
                        loList.addView(vi);

                        vi = inflater.inflate(R.layout.lo_matches_group, null);
                        loList.addView(vi);
                        LinearLayout lo = (LinearLayout) vi.findViewById(R.id.lo);

                        for (int i = 0; i < matchList.size(); i++) {
                            MatchVO match = matchList.get(i);
                            vi = inflater.inflate(R.layout.row_match, null);
                            TextView team1 = (TextView) vi.findViewById(R.id.team1Name);
                            TextView team2 = (TextView) vi.findViewById(R.id.team2Name);
                            TextView score = (TextView) vi.findViewById(R.id.score);
                            ImageView logo1 = (ImageView) vi.findViewById(R.id.team1Logo);
                            ImageView logo2 = (ImageView) vi.findViewById(R.id.team2Logo);
                            TextView time = (TextView) vi.findViewById(R.id.time);
                            TextView live = (TextView) vi.findViewById(R.id.live);
                            TextView penalty = (TextView) vi.findViewById(R.id.penalty);
                            team1.setText(match.team1);
                            team2.setText(match.team2);
                            team1.setTypeface(Font.medium);
                            team2.setTypeface(Font.medium);
                            live.setTypeface(Font.medium);
                            // Rows with no date get no score, time or click handler.
                            if (!Utilities.isNullString(match.date)) {
                                Date matchDate = null;
                                try {

                                    // Expects "yyyy-MM-dd HH:mm:ss". A parse failure is only
                                    // printed and leaves matchDate null.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    matchDate = dateFormat.parse(match.date);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                Date currentDate = new Date();
                                // team2Score is shown before team1Score, e.g. 2 and 1 give "1 :
                                // 2". LTR direction keeps that order from being mirrored.
                                score.setText(match.team2Score + " : " + match.team1Score);
                                score.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                // Takes HH:mm from the time part, e.g. a time of 18:30:00 shows
                                // "18:30".
                                if (!Utilities.isNullString(match.date))
                                    time.setText(match.date.split(" ")[1].substring(0, 5));
                                // Matches that haven't started yet, or whose date doesn't parse,
                                // are disabled and have no click handler. The others open match
                                // details through their tag.
                                if (matchDate == null || matchDate.after(currentDate)) {
                                    vi.setEnabled(false);
                                    vi.setOnClickListener(null);
                                } else {
                                    vi.setTag(match);
                                    vi.setOnClickListener(this);
                                }
                            }
                            // Live matches hide the kick-off time. All others hide the live label.
                            if (match.isLive)
                                time.setVisibility(View.GONE);
                            else
                                live.setVisibility(View.GONE);
                            // The penalty line uses the same team2-first order as the score.
                            if (match.isPenalty)
                                penalty.setText("(" + match.team2Penalty + " - " + match.team1Penalty + ")");
                            else
                                penalty.setVisibility(View.GONE);

                            ImageLoader.getInstance().displayImage(match.team1Logo, logo1);
                            ImageLoader.getInstance().displayImage(match.team2Logo, logo2);

                            lo.addView(vi);

                            // A 2-pixel separator goes between rows but not after the last, so
                            // three matches get two separators.
                            if (i < matchList.size() - 1) {
                                View separator = new View(getActivity());
                                separator.setBackgroundColor(0xffeeeeee);
                                lo.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                            }
                        }
                    }
                }
            }
            // The ad is appended after every "matchesList" result, including a failed one.
            AdManager.insertAd(loList, "/00000000/MATCH_CENTER_AD_UNIT_PLACEHOLDER");
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isActive) {
        // Retries when the network comes back and nothing was loaded, meaning the map is null or
        // empty.
        if (isActive && (itemsList == null || itemsList.size() == 0)) {
            loadMatches(currentIndex);
        }
    }
}
