/*
 * Shows news items for a tour, or a featured feed, in a list that grows page by page after an ad
 * is shown for a fixed delay. onCreateView inserts a 300x250 ad. After two chained 5000 ms delays
 * it hides the ad, reads the tour id from NewsListFragment, attaches a GridViewAdapter over
 * wallList and calls loadWall. refreshWall runs a NewsListFeedTask, and processFeedResult either
 * appends its items to wallList or sets noMoreResults and shows the reload bar or an error row.
 * Scrolling to the end of lvDWall requests the next tour page, and the reload bar clears
 * noMoreResults and tries again.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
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
public class NewsListFragmentTab extends Fragment implements NewsListFeedListener
        , View.OnClickListener, AbsListView.OnScrollListener {

    private int tourId;
    private PullToRefreshListView lvWall;
    private GridViewAdapter gridAdapter;
    /**
     * Backing list handed to gridAdapter; results are appended to it, and loadWall empties it.
     */
    private ArrayList<NewsItemVO> wallList;
    private NewsListFeedTask feedTask;
    private int pageIndex;
    /**
     * Set when scrolling requests a page and cleared when items arrive, so one scroll to the end
     * asks for one page.
     */
    private boolean endReached;

    LinearLayout lo_MainAD;

    /**
     * Set on a null or empty result.
     */
    private boolean noMoreResults;

    LinearLayout dialogLayout;

    private ListView lvDWall;
    View reloadBottomBar;
    ProgressBar progressBar_ad;
    ProgressBar progressBar_news;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_newslist_tab, container, false);

        lo_MainAD = (LinearLayout) view.findViewById(R.id.lo_MainAD);
        lvWall = (PullToRefreshListView)view.findViewById(R.id.lvWall);

        wallList = new ArrayList<NewsItemVO>();

        initReloadBottomBar(view);

        lvWall = (PullToRefreshListView)view.findViewById(R.id.lvWall);
        lvDWall = (ListView)view.findViewById(R.id.lvDWall);

        wallList = new ArrayList<NewsItemVO>();

        progressBar_ad = (ProgressBar) view.findViewById(R.id.pbLoadingAD);
        // The ad progress bar stays visible until the first tagged result hides it in
        // processFeedResult.
        progressBar_ad.setVisibility(View.VISIBLE);

        progressBar_news = (ProgressBar) view.findViewById(R.id.pbLoading);
        progressBar_news.setVisibility(View.GONE);

        AdManager.insertAd(lo_MainAD, 300, 250, "/AD_NETWORK_ID/AD_UNIT_ID");

        // The wall is built and loaded only about 10 s after creation, and only if the fragment is
        // still attached and visible then. Until that point feedTask is null, so onResume never
        // starts a load.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && isAdded() && isVisible()) {
                            lo_MainAD.setVisibility(View.GONE);
                            // The tour id comes from NewsListFragment's tourId, not from this
                            // fragment's arguments.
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
    public void onResume() {
        super.onResume();

        // When offline on resume, the reload bar is shown and the ad is hidden at once, without
        // waiting for the delay. Online, a load that onPause cancelled is requested again.
        if (!Utilities.isNetworkAvailable(getActivity())) {
            reloadBottomBar.setVisibility(View.VISIBLE);
            lo_MainAD.setVisibility(View.GONE);
        } else if (feedTask != null && feedTask.isCancelled()) {
            refreshWall();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaves feedTask cancelled, so onResume requests again when online.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);
        }
    }

    private void initReloadBottomBar(View view) {
        reloadBottomBar = view.findViewById(R.id.loReload);
        reloadBottomBar.setVisibility(View.GONE);
        // This fragment handles the click itself in onClick.
        reloadBottomBar.setOnClickListener(this);
    }

    private void initWall(View view) {

        if (getActivity() == null)
            return;

        // The adapter holds wallList itself, so later appends need only notifyDataSetChanged.
        gridAdapter = new GridViewAdapter(this, wallList, tourId > 0);

        lvDWall.setAdapter(gridAdapter);
        lvDWall.setOnScrollListener(this);
    }

    public void loadWall() {

        pageIndex = 1;
        // Emptying the list and clearing noMoreResults gives a fresh start from page 1.
        wallList.clear();
        noMoreResults = false;

        refreshWall();
    }

    private void refreshWall() {

        Log.d("lol", "NewsListFragment.refreshWall(), tourId=" + tourId + ", pageIndex=" + pageIndex + ", noMoreResults=" + noMoreResults);

        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);
        }

        // While noMoreResults is set, no request is made. loadWall and the reload bar clear the flag.
        if (noMoreResults)
            return;

        String feedUrl;

        if (tourId > 0)
            feedUrl = String.format(Locale.US, "http://feeds.news-portal.example/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=%d&tourid=%d", pageIndex, tourId);
        else
            feedUrl = "http://feeds.news-portal.example/Android/HPFeaturedNews.aspx";

        // The newslist tag is what processFeedResult checks before it handles a result.
        feedTask = new NewsListFeedTask(this, feedUrl, "newslist");
        feedTask.execute();

        // The news progress bar stays up until processFeedResult hides it.
        progressBar_news.setVisibility(View.VISIBLE);
        reloadBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked against lvDWall, not against the view argument. endReached stops
        // repeated increments until a result arrives. Only the tour feed is paged.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (!endReached) {

                if (lvDWall.getLastVisiblePosition() >= lvDWall.getCount() - 1) {
                    // Example: on the tour feed with page 1 loaded, reaching the last row at rest
                    // sets pageIndex to 2 and requests that page. Another idle at the bottom
                    // before the result does nothing, because endReached is set.
                    pageIndex++;
                    endReached = true;
                    if (tourId > 0)
                        refreshWall();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void processFeedResult(ArrayList<NewsItemVO> posts, String tag) {

        // Only results carrying the newslist tag that refreshWall gives its tasks are handled.
        if (tag == null || tag.indexOf("newslist") <= -1)
            return;

        if (getView() != null) {
            // Both progress bars are hidden for any tagged result, before the detached check
            // below.
            getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
            progressBar_ad.setVisibility(View.GONE);
        }

        if (getActivity() == null)
            return;

        // A null result stops further requests and shows the reload bar as the way to try again.
        if (posts == null) {
            noMoreResults = true;
            getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
            return;
        }
        else if (posts.size() == 0) {
            // An empty result adds a centered error row on top of loMain and stops further
            // requests. The reload bar is not shown in this case.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_empty, null);
            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText("حدث خطأ أثناء التحميل.\n" + " برجاء المحاولة مرة أخرى");

            RelativeLayout loMain = (RelativeLayout)getView().findViewById(R.id.loMain);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(lp);
            loMain.addView(view);

            noMoreResults = true;
            return;
        }

        // Rows are appended in feed order. gridAdapter was built over wallList, so
        // notifyDataSetChanged shows them; before initWall there is no adapter yet.
        for (int i = 0; i < posts.size(); i++) {
            wallList.add(posts.get(i));
        }

        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
        // Lets the next scroll to the end request another page.
        endReached = false;
    }

    @Override
    public void onClick(View v) {

        // Clearing the flag is required because refreshWall returns early while it is set.
        // pageIndex is left unchanged, so if page 3 failed, the retry asks for page 3 again.
        if (v.getId() == R.id.loReload) {
            noMoreResults = false;
            refreshWall();
        }
    }
}
