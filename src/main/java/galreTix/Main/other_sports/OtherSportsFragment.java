/*
 * Shows other sports news in a two-column grid and pages through the feed as the user scrolls.
 * onCreateView wires the views and then fetches the first page. Each request goes through the
 * shared OtherSportsNewsOperation instance, whose stored page number both sends the request and,
 * read back in onLoadMore, picks the next page. Replies arrive in onDataReceived, which either
 * builds the adapter or appends to it. Pull-to-refresh and the reload button both restart at page
 * 1 by discarding the adapter, and a tapped item opens the details screen for its numeric id.
 */
package galreTix.Main.other_sports;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;

import galreTix.Main.BaseFragment;
import galreTix.Main.R;
import galreTix.Main.news.NewsDetailsActivity;
import galreTix.Main.other_sports.model.OtherSportsNewsItem;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Utilities;

/**
 * List of the latest other sports news fetched from the feed
 */
public class OtherSportsFragment extends BaseFragment implements OtherSportsNewsOperation.DataListener, SwipeRefreshLayout.OnRefreshListener, NewsItemClickListener {

    /*
    * Start page from 1
    * */
    private int pageIndex = 1;
    RecyclerView recyclerView_newsList;
    OtherSportsNewsListAdapter adapter;
    /**
     * Set by each getData call. onLoadMore reads its page number, which works because onCreateView
     * has already fetched once before any scrolling can ask for more.
     */
    OtherSportsNewsOperation operation;
    private ImageButton imageButtonReload;
    /**
     * The bottom bar appears when a page comes back empty or fails, and offers a manual reload.
     */
    private View reloadBottomBar, progressBarContainer;
    SwipeRefreshLayout swipeRefreshContainer;

    private EndlessRecyclerViewScrollListener scrollListener;

    public OtherSportsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_newslist_recyclerview, container, false);
        initViews(rootView);
        handleButtonsEvents();
        getData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment logs another view.
        AnalyticsManager.track("Other Sports List");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "news list");
    }

    @Override
    public void initViews(View rootView) {
        swipeRefreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshContainer);

        progressBarContainer = rootView.findViewById(R.id.progressBarContainer);

        reloadBottomBar = rootView.findViewById(R.id.reloadBottomBar);
        imageButtonReload = (ImageButton) rootView.findViewById(R.id.imageButtonReload);
        reloadBottomBar.setClickable(true);
        reloadBottomBar.setVisibility(View.GONE);

        recyclerView_newsList = (RecyclerView) rootView.findViewById(R.id.recyclerView_newsList);
        // Two columns. Positions 0, 7, 14 and so on take both, which matches the adapter's first
        // item and its ad slots at every later multiple of 7.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position % 7 == 0) ? 2 : 1;
            }
        });
        recyclerView_newsList.setLayoutManager(manager);

        // The listener's own page argument is not used. The next page is the singleton's last
        // requested page plus one, so after page 2 was sent, page 3 is asked for.
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                pageIndex = operation.getCurrentPage() + 1;
                getData();
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView_newsList.addOnScrollListener(scrollListener);
    }

    @Override
    public void handleButtonsEvents() {
        swipeRefreshContainer.setOnRefreshListener(this);
        imageButtonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload takes the same path as pull-to-refresh, so it restarts from page 1 rather
                // than retrying the page that came back empty.
                onRefresh();
            }
        });
    }

    @Override
    public void applyFonts() {

    }

    public void getData() {
        // A page index of -1 halts every fetch.
        if (pageIndex == -1)
            return;

        // The full-screen progress shows only for a first or reset load, while appended pages load
        // without it.
        if (adapter == null || (adapter != null && Utilities.isNullList(adapter.itemsList))) {
            progressBarContainer.setVisibility(View.VISIBLE);
        }
        // getInstance stores pageIndex on the shared instance, so it must come before getNewsList,
        // which reads it.
        operation = OtherSportsNewsOperation.getInstance(pageIndex);
        operation.getNewsList(this);
    }

    @Override
    public void onDataReceived(ArrayList<OtherSportsNewsItem> dataList) {
        // Every reply, empty or not, ends all three loading indicators.
        progressBarContainer.setVisibility(View.GONE);
        reloadBottomBar.setVisibility(View.GONE);
        swipeRefreshContainer.setRefreshing(false);

        if (Utilities.isNullList(dataList)) {
            reloadBottomBar.setVisibility(View.VISIBLE);
        }

        // With no adapter yet, one is built even from a null or empty list. Its count is then 0,
        // so the reload bar is the only thing shown.
        if (adapter == null) {
            adapter = new OtherSportsNewsListAdapter(getActivity(), dataList);
            adapter.setNewsItemClickListener(this);
            recyclerView_newsList.setAdapter(adapter);
        } else {
            // Later empty pages leave the shown list as it is.
            if (Utilities.isNullList(dataList)) {
                return;
            }
            adapter.addItems(dataList);
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        // Dropping the adapter makes the next reply build a fresh one, replacing the whole list
        // instead of appending.
        adapter = null;
        progressBarContainer.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    public void onNewsItemClicked(String newsId) {
        // Empty ids and an id of 0 end here without opening anything.
        int intNewsId = 0;
        if (!Utilities.isNullString(newsId))
            intNewsId = Integer.valueOf(newsId);

        if (intNewsId == 0)
            return;

        Intent newsDetailsIntent = new Intent(getActivity(), NewsDetailsActivity.class);
        newsDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newsDetailsIntent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, intNewsId);

        /*
            * Flag to determine that we are opening other sports post
            * */
        newsDetailsIntent.putExtra("other_sports", true);
        startActivity(newsDetailsIntent);
    }
}
