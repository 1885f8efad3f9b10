/*
 * Shows a paged list of fitness news with pull-to-refresh and load-more on scroll. wallList is
 * shared with YallaFitnessListAdapter, so new rows appear by appending to it and calling
 * notifyDataSetChanged. loadWall resets to page 1, and refreshWall starts a NewsListFeedTask for
 * the current page. The result comes back through processFeedResult, which either appends the
 * items or records the failure. Two flags gate requests: noMoreResults stops refreshWall entirely,
 * and endReached keeps the scroll listener from asking for a page while one is pending or after
 * the last page.
 */
package galreTix.Main.news.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;

public class YallaFitnessFragment extends Fragment implements View.OnClickListener, NewsListFeedListener, AbsListView.OnScrollListener {

    private PullToRefreshListView lvWall;
    private YallaFitnessListAdapter wallAdapter;
    /**
     * Read by the adapter as well; it is cleared only in loadWall and grows only in
     * processFeedResult.
     */
    private ArrayList<NewsItemVO> wallList;
    private NewsListFeedTask feedTask;

    ProgressBar pbLoading;
    LinearLayout loReload;

    /**
     * One-based page number, sent as the index query parameter.
     */
    private int pageIndex;
    /**
     * Set when a page comes back null or empty; while it is true, refreshWall sends no request.
     * loadWall and the reload button reset it.
     */
    private boolean noMoreResults;
    /**
     * True while a page request is pending or no further page should load; it is cleared only when
     * a non-empty page arrives.
     */
    private boolean endReached;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_yallafitness, container, false);
        initWall(fragmentView);
        // initWall must run first, because loadWall uses lvWall, wallList and the adapter that it
        // creates.
        loadWall();
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //tracking
        AnalyticsManager.track("YallaFitness");
        //effective measure
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/YallaFitness");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        //cancel running task
        if (this.feedTask != null && this.feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            this.feedTask.cancel(true);
        }
    }


    private void initWall(View fragmentView) {
        pbLoading = (ProgressBar) fragmentView.findViewById(R.id.pbLoading);
        loReload = (LinearLayout) fragmentView.findViewById(R.id.loReload);
        loReload.setVisibility(View.GONE);
        loReload.setOnClickListener(this);
        lvWall = (PullToRefreshListView) fragmentView.findViewById(R.id.lvWall);
        lvWall.setDivider(null);
        lvWall.setDividerHeight(10);
        lvWall.setPadding(10, 10, 10, 10);
        lvWall.setOnScrollListener(this);
        wallList = new ArrayList<>();
        wallAdapter = new YallaFitnessListAdapter(this, wallList, false);
        lvWall.setAdapter(wallAdapter);
        lvWall.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWall();
            }
        });
    }

    /**
     * Load wall first time
     */
    public void loadWall() {
        pageIndex = 1;
        wallList.clear();
        wallAdapter.notifyDataSetChanged();
        // Drops an empty-page message left from an earlier load.
        ViewGroup loMain = (ViewGroup) lvWall.getParent();
        loMain.removeView(loMain.findViewWithTag("emptyView"));
        noMoreResults = false;
        // The emptied list is no end of the list: no next page loads before page 1 arrives.
        endReached = true;
        refreshWall();
    }

    /**
     * Refresh wall
     */
    private void refreshWall() {
        //cancel running task
        if (this.feedTask != null && this.feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            this.feedTask.cancel(true);
        }
        if (noMoreResults) {
            return;
        }
        //refresh the feed
        feedTask = new NewsListFeedTask(this,
                String.format(Locale.US, "http://feeds.sportsfeed.example/Android/FitnessNews.aspx?Count=%d&index=%d", 10, pageIndex),
                "newslist");
        feedTask.execute();
        pbLoading.setVisibility(View.VISIBLE);
        loReload.setVisibility(View.GONE);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loReload) {
            // The reload button appears after a null result, which also set noMoreResults;
            // clearing the flag lets refreshWall retry the same pageIndex.
            noMoreResults = false;
            refreshWall();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (!endReached) {
                // True once the last row is visible; with 12 rows, for example, last visible
                // position 11 loads the next page. endReached is set before the request so that
                // later idle events cannot load the same page twice.
                if (lvWall.getLastVisiblePosition() >= lvWall.getCount() - 1) {
                    pageIndex++;
                    endReached = true;
                    refreshWall();
                }
            }
        }
    }


    @SuppressLint("InflateParams")
    @Override
    public void processFeedResult(ArrayList<NewsItemVO> data, String feedId) {

        // Handles only results tagged with the newslist feed id.
        if (feedId != null && feedId.indexOf("newslist") > -1) {
            pbLoading.setVisibility(View.GONE);
            lvWall.onRefreshComplete();
            //check result
            if (data == null) {
                // Null means the fetch failed; paging stays stopped until the reload button clears
                // the flag.
                noMoreResults = true;
                getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
            } else if (data.size() == 0) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View emptyView = vi.inflate(R.layout.row_empty, null);
                TextView tvTitle = (TextView) emptyView.findViewById(R.id.title);
                tvTitle.setText("حدث خطأ أثناء التحميل.\n برجاء المحاولة مرة أخرى");
                RelativeLayout loMain = (RelativeLayout) getView().findViewById(R.id.loMain);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                emptyView.setLayoutParams(layoutParams);
                // The tag lets loadWall find and remove this view on the next full reload.
                emptyView.setTag("emptyView");
                // On later pages the loaded items stay and no message is shown; paging simply
                // stops.
                if (pageIndex == 1) {
                    loMain.addView(emptyView);
                }
                noMoreResults = true;
            } else {
                for (int i = 0; i < data.size(); i++) {
                    wallList.add(data.get(i));
                }
                //update the adapter
                wallAdapter.notifyDataSetChanged();

                // Allows the next page to load when the user scrolls to the bottom again.
                endReached = false;
            }
        }

    }
}
