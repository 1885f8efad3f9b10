/*
 * Shows a pull-to-refresh list of news items for a tour, or a featured feed when no tour id is
 * given. onCreateView wires the views and a connectivity receiver, optionally binds cached items,
 * then calls fetchNews. fetchNews starts a NewsListFeedTask, whose result comes back through
 * processFeedResult into bindListView. bindListView either builds a new NewsListAdapter or shows
 * the error view and reload bar. newsListItems, feedTask and the visibility of the progress bar,
 * list, error view and reload bar are state shared by these methods. onPause cancels a running
 * task, and onResume fetches again when it finds that task cancelled.
 */
package galreTix.Main.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.App;
import galreTix.Main.BaseActivity;
import galreTix.Main.BaseFragment;
import galreTix.Main.R;
import galreTix.Main.news.feed.NewsCachingManager;
import galreTix.Main.news.feed.NewsListFeedListener;
import galreTix.Main.news.feed.NewsListFeedTask;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Utilities;

@SuppressLint("InflateParams")
public class NewsListFragmentMobileRev extends BaseFragment implements NewsListFeedListener
        , ConnectionReceiver.ConnectionReceiverListener {

    private PullToRefreshListView lvNewsList;

    private TextView errorText;

    LinearLayout lo_MainAD;

    private ImageButton imageButtonReload;

    /**
     * Page number put into the tour feed URL; fetchNews resets it to 1 and the scroll listener
     * increments it.
     */
    private int pageIndex;

    /**
     * endReached keeps the scroll listener from incrementing the page again until bindListView
     * receives items and clears it; noMoreResults is set when a result is null or empty.
     */
    private boolean endReached;
    private boolean noMoreResults;

    private View reloadBottomBar;

    private ProgressBar pbNewsLoading;

    private View errorView;

    // custom connection receiver
    private ConnectionReceiver connectionReceiver;
    // general intent filter
    private IntentFilter mIntentFilter;

    private NewsListFeedTask feedTask;

    private NewsListAdapter newsListAdapter;

    /**
     * Items currently shown; fetchNews sets it to null while a request is in flight, and each
     * non-empty result replaces it as a whole.
     */
    private ArrayList<NewsItemVO> newsListItems;

    /**
     * Stays 0 when no argument is given, which selects the featured feed instead of the tour feed.
     */
    private int tourId;

    /**
     * Both flags start false, so the news cache and the diagnostic toasts are used only if these
     * are switched on.
     */
    boolean isCachingEnabled = false;

    private boolean displayToasts = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity) getActivity()).forceRTLIfSupported();

        View view = inflater.inflate(R.layout.fragment_newslist_mobile_rev, container, false);

        initViews(view);
        handleButtonsEvents();

        // custom connection receiver
        connectionReceiver = new ConnectionReceiver();
        connectionReceiver.setConnectionReceiverListener(this);

        // Matches connectivity and airplane-mode broadcasts; the receiver is registered with this
        // filter in onResume, not here.
        mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, which leads to the featured feed.
            tourId = args.getInt("tourId");
        }

        if (isCachingEnabled) {
            newsListItems = NewsCachingManager.getInstance().getCachedNews(tourId);
        }

        // Cached items are shown first; the progress bar is then requested only when nothing is
        // cached, so a cached list stays visible during the refresh.
        if (!Utilities.isNullList(newsListItems)) {
            bindListView(newsListItems);
        }

        fetchNews(Utilities.isNullList(newsListItems));

        if (displayToasts) {
            Toast.makeText(getActivity(), "tour id=" + tourId, Toast.LENGTH_SHORT).show();
        }

        // Two chained 2000 ms delays hide the ad container about 4 s after creation; the check
        // skips this if the fragment was detached or hidden in the meantime.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && isAdded() && isVisible()) {
                            lo_MainAD.setVisibility(View.GONE);
                        }
                    }
                }, 2000);
            }
        }, 2000);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen is counted again.
        AnalyticsManager.track("NewsList");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "news list");
    }

    @Override
    public void applyFonts() {

    }

    /**
     * The receiver is registered on the application context here and unregistered in onPause, so
     * the two calls must stay paired across the lifecycle. A feed that onPause cancelled is
     * fetched again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // custom connection receiver
        App.getContext().registerReceiver(connectionReceiver, mIntentFilter);
        if (feedTask != null && feedTask.isCancelled()) {
            fetchNews(Utilities.isNullList(newsListItems));
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // custom connection receiver
        if (connectionReceiver != null) {
            // unregisterReceiver throws when the receiver is not registered, so the exception is
            // caught to keep onPause from failing.
            try {
                App.getContext().unregisterReceiver(connectionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Leaves feedTask in the cancelled state that onResume checks before fetching again.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);
        }
    }

    public void initViews(View view) {
        lvNewsList = (PullToRefreshListView) view.findViewById(R.id.lvNewsList);
        lvNewsList.setDivider(null);
        lvNewsList.setDividerHeight(10);
        lvNewsList.setPadding(10, 10, 10, 10);

        lo_MainAD = (LinearLayout) view.findViewById(R.id.lo_MainAD);

        errorView = view.findViewById(R.id.errorView);
        errorText = (TextView) errorView.findViewById(R.id.title);
        errorView.setVisibility(View.GONE);

        pbNewsLoading = (ProgressBar) view.findViewById(R.id.pbNewsLoading);

        reloadBottomBar = view.findViewById(R.id.reloadBottomBar);
        imageButtonReload = (ImageButton) view.findViewById(R.id.imageButtonReload);
        reloadBottomBar.setClickable(true);
        reloadBottomBar.setVisibility(View.GONE);
    }

    public void handleButtonsEvents() {
        imageButtonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full-screen progress bar only when no items are loaded.
                fetchNews(Utilities.isNullList(newsListItems));
            }
        });

        lvNewsList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the list visible instead of the progress bar; bindListView
                // calls onRefreshComplete to end the refresh state.
                fetchNews(false);
            }
        });

        lvNewsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When the list comes to rest with its last row visible, one page is counted,
                    // and endReached stops further idle states from counting again. Only pageIndex
                    // changes here; no request is made.
                    if (!endReached && lvNewsList.getLastVisiblePosition() >= lvNewsList.getCount() - 1) {
                        pageIndex++;
                        endReached = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void fetchNews(boolean showProgressBar) {

        Log.d("lol", "NewsListFragment.loadWall(), tourId=" + tourId);

        // Every call starts over at page 1, so a request built here always asks for the first
        // page.
        pageIndex = 1;
        noMoreResults = false;

        // Only one task runs at a time: a running one is cancelled before the new task replaces
        // feedTask.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);
        }

        if (showProgressBar) {
            pbNewsLoading.setVisibility(View.VISIBLE);
            lvNewsList.setVisibility(View.GONE);
        }
        else {
            pbNewsLoading.setVisibility(View.GONE);
            lvNewsList.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
        reloadBottomBar.setVisibility(View.GONE);

        Log.d("lol", "NewsListFragment.refreshWall(), tourId=" + tourId + ", pageIndex=" + pageIndex + ", noMoreResults=" + noMoreResults);

        String feedUrl;

        // A positive tourId selects the paged tour feed, 30 items per page, formatted with
        // Locale.US so the numbers use ASCII digits. Otherwise the fixed featured-news feed is
        // used.
        if (tourId > 0)
            feedUrl = String.format(Locale.US, "http://feeds.news-portal.example/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=%d&tourid=%d", pageIndex, tourId);
        else
            feedUrl = "http://feeds.news-portal.example/Android/HPFeaturedNews.aspx";

        if (displayToasts) {
            Toast.makeText(getActivity(), "feedUrl=" + feedUrl, Toast.LENGTH_SHORT).show();
        }

        feedTask = new NewsListFeedTask(this, feedUrl, "newslist");
        // Because the list is cleared here, a null or empty result reaching bindListView finds
        // nothing loaded and shows the error view.
        newsListItems = null;  //load fresh data from server
        feedTask.execute();
    }

    public void processFeedResult(ArrayList<NewsItemVO> posts, String tag) {

        // A result that arrives after the fragment is detached is dropped before any view is
        // touched.
        if (getActivity() == null)
            return;

        bindListView(posts);
    }

    private void bindListView(ArrayList<NewsItemVO> posts) {
        pbNewsLoading.setVisibility(View.GONE);
        // Ends any pull-to-refresh state, whether or not the fetch brought items.
        lvNewsList.onRefreshComplete();

        // On a null or empty result, the error view replaces the list only when nothing is loaded.
        // The reload bar is shown in both cases.
        if (Utilities.isNullList(posts)) {

            if (Utilities.isNullList(newsListItems)) {
                lvNewsList.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorText.setText("حدث خطأ أثناء التحميل.\n" + " برجاء المحاولة مرة أخرى");
            }

            reloadBottomBar.setVisibility(View.VISIBLE);
            noMoreResults = true;
        }
        else {
            newsListItems = posts;

            if (displayToasts) {
                Toast.makeText(getActivity(), "first new id=" + posts.get(0).postId, Toast.LENGTH_SHORT).show();
            }

            if (isCachingEnabled) {
                NewsCachingManager.getInstance().setCachedNews(posts, tourId);
            }

            lvNewsList.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            reloadBottomBar.setVisibility(View.GONE);

            // A new adapter is built for each result, so the list shows exactly the latest items
            // rather than adding to older ones; tourId > 0 is passed as its flag.
            newsListAdapter = new NewsListAdapter(this, newsListItems, tourId > 0);
            lvNewsList.setAdapter(newsListAdapter);
            // Clearing endReached lets the scroll listener count the next page again.
            endReached = false;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isAdded()) {  //check if attached to an activity
            if (isVisible()) {
            }
        }
    }
}
