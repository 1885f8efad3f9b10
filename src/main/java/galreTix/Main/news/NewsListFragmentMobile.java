/*
 * Shows a large ad first, then after two chained 5-second delays hides it and loads a news feed
 * into a pull-to-refresh list through NewsListAdapter. The tour id is read from NewsListFragment's
 * static field at that moment. A positive tour id selects a paged tour feed; otherwise a single
 * featured-news feed is used. loadWall resets paging and the list, refreshWall starts one
 * NewsListFeedTask at a time, and processFeedResult receives the result and appends the items to
 * wallList, which the adapter shares. Scrolling to the bottom requests the next page, and a null
 * or empty result stops further loads until a reset.
 */
package galreTix.Main.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.R;
import galreTix.Main.news.feed.NewsListFeedListener;
import galreTix.Main.news.feed.NewsListFeedTask;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Utilities;

@SuppressLint("InflateParams")
public class NewsListFragmentMobile extends Fragment implements NewsListFeedListener, View.OnClickListener, AbsListView.OnScrollListener {

    private PullToRefreshListView lvWall;
    private NewsListAdapter wallAdapter;
    /**
     * Owned here and shared with each NewsListAdapter built from it. loadWall clears it and
     * processFeedResult appends to it.
     */
    private ArrayList<NewsItemVO> wallList;
    private NewsListFeedTask feedTask;
    /**
     * pageIndex starts at 1 in loadWall and is advanced by onScrollStateChanged. Only the tour
     * feed URL uses it.
     */
    private int tourId, pageIndex;
    /**
     * Set when a load returns null or empty. refreshWall does nothing while it is set.
     */
    private boolean noMoreResults;
    View reloadBottomBar;
    /**
     * Blocks further page requests from scrolling until a non-empty result clears it.
     */
    private boolean endReached;
    private String feedId;

    ProgressBar progressBar_news, progressBar_ad;

    LinearLayout lo_MainAD;
    LinearLayout dialogLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_newslist_mobile, container, false);

        lo_MainAD = (LinearLayout) view.findViewById(R.id.lo_MainAD);

        initReloadBottomBar(view);
        lvWall = (PullToRefreshListView) view.findViewById(R.id.lvWall);
        wallList = new ArrayList<>();

        progressBar_ad = (ProgressBar) view.findViewById(R.id.pbLoadingAD);
        progressBar_ad.setVisibility(View.VISIBLE);
        progressBar_news = (ProgressBar) view.findViewById(R.id.pbLoading);
        AdManager.insertAd(lo_MainAD, 300, 250, "/0000000/MAIN_AD_UNIT");
        final Handler handler = new Handler();
        // show the ad first, then hide it and load the news list
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The inner Runnable is posted only when the outer one runs, so the wall loads
                // about 10 seconds after onCreateView.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the load if the fragment was detached or hidden during the wait,
                        // in which case initWall is not called from here.
                        if (getActivity() != null && isAdded() && isVisible()) {
                            lo_MainAD.setVisibility(View.GONE);
                            // Read here rather than in onCreateView, so it takes whatever
                            // NewsListFragment holds after the wait.
                            tourId = NewsListFragment.tourId;
                            initWall(view);
                            loadWall();
                        }

                    }
                }, 5000);

            }
        }, 5000);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.track("NewsList");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "news list");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cancelled task stays in feedTask, and onResume checks isCancelled on it to request
        // the load again.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
            feedTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the reload bar is the way to retry, and it calls refreshWall. Online, a
        // load that onPause cancelled is requested again.
        if (!Utilities.isNetworkAvailable(getActivity())) {
            reloadBottomBar.setVisibility(View.VISIBLE);
            lo_MainAD.setVisibility(View.GONE);
        } else if (feedTask != null && feedTask.isCancelled()) {
            refreshWall();
        }
    }

    /**
     * Hidden at start. Its clicks go to onClick, which retries the current page.
     */
    private void initReloadBottomBar(View view) {
        reloadBottomBar = view.findViewById(R.id.loReload);
        reloadBottomBar.setVisibility(View.GONE);
        reloadBottomBar.setOnClickListener(this);
    }

    private void initWall(View view) {
        Log.d("lol", "NewsListFragment.initWall()");

        lvWall.setDivider(null);
        lvWall.setDividerHeight(10);
        lvWall.setPadding(10, 10, 10, 10);
        lvWall.setOnScrollListener(this);
        // tourId > 0 marks the list as a tour feed, which sets the date format and the ad ids.
        wallAdapter = new NewsListAdapter(this, wallList, tourId > 0);
        lvWall.setAdapter(wallAdapter);
        // A pull reloads from page 1 with an emptied list, not just the current page.
        lvWall.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                loadWall();
            }
        });
    }

    public void loadWall() {
        Log.d("lol", "NewsListFragment.loadWall(), tourId=" + tourId);
        pageIndex = 1;
        wallList.clear();
        noMoreResults = false;
        refreshWall();
    }

    private void refreshWall() {
        Log.d("lol", "NewsListFragment.refreshWall(), tourId=" + tourId + ", pageIndex=" + pageIndex + ", noMoreResults=" + noMoreResults);

        // Only one feed task runs at a time. A running one is cancelled even when noMoreResults
        // then stops the new request.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
            feedTask.cancel(true);

        // Once a load returns null or empty, nothing more is requested until loadWall or the
        // reload bar resets this flag.
        if (noMoreResults)
            return;

        // The tour feed carries pageIndex and tourId in its query. The featured feed URL has
        // neither.
        String feedUrl = tourId > 0 ? String.format(Locale.US, "http://feeds.sportsportal.example/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=%d&tourid=%d", pageIndex, tourId) : "http://feeds.sportsportal.example/Android/HPFeaturedNews.aspx";
        // The feed id newslist is what processFeedResult checks for.
        feedTask = new NewsListFeedTask(this, feedUrl, "newslist");
        feedTask.execute();
        progressBar_news.setVisibility(View.VISIBLE);
        reloadBottomBar.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loReload:
                // Retries with the current pageIndex, so items already in wallList stay and the
                // failed page is requested again.
                noMoreResults = false;
                refreshWall();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Advances pageIndex once each time the bottom is reached and fetches that page. endReached
        // stays set until a non-empty result arrives. Only the tour feed is paged.
        if (scrollState == SCROLL_STATE_IDLE && !endReached) {
            if (lvWall.getLastVisiblePosition() >= (lvWall.getCount() - 1)) {
                pageIndex++;
                endReached = true;
                // For the featured feed, pageIndex still advances and endReached stays set, so
                // later scrolls do nothing until a non-empty result arrives.
                if (tourId > 0)
                    refreshWall();
            }
        }
    }


    public void processFeedResult(ArrayList<NewsItemVO> list, String feedId) {
        // A result that arrives after the fragment is detached is dropped.
        if (getActivity() == null)
            return;

        this.feedId = feedId;
        // Handles only feeds whose id contains newslist, the id refreshWall gives its task.
        if (feedId != null && feedId.indexOf("newslist") > -1) {
            progressBar_news.setVisibility(View.GONE);
            progressBar_ad.setVisibility(View.GONE);
            lvWall.onRefreshComplete();

            // A null list shows the reload bar. noMoreResults then blocks scroll loads until that
            // bar or loadWall clears it.
            if (list == null) {
                noMoreResults = true;
                lo_MainAD.setVisibility(View.GONE);
                reloadBottomBar.setVisibility(View.VISIBLE);


            } else if (list.size() == 0) {
                // An empty list adds a row_empty view with an error message, centered in loMain.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.row_empty, null);
                ((TextView) view.findViewById(R.id.title)).setText("حدث خطأ أثناء التحميل.\n برجاء المحاولة مرة أخرى");

                RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(R.id.loMain);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(params);

                if (mainLayout != null && view != null)
                    mainLayout.addView(view);

                noMoreResults = true;

            } else {
                for (int i = 0; i < list.size(); i++)
                    wallList.add(list.get(i));

                Log.d("lol", "NewsListFragment.processFeedResult(): wallList.size()=" + wallList.size());

                if (wallAdapter != null)
                    wallAdapter.notifyDataSetChanged();

                // NewsListAdapter collects idsList only in its constructor, so building a new
                // adapter makes the list include the items just appended.
                NewsListAdapter adapter = new NewsListAdapter(this, wallList, tourId > 0 ? true : false);
                lvWall.setAdapter(adapter);

                // Lets the next scroll to the bottom request another page.
                endReached = false;
            }
        }
    }


}
