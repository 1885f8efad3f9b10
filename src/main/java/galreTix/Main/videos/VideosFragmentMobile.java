/*
 * Loads a video feed into a one-column list and reloads it when the network comes back.
 * onActivityCreated reads tourId from the arguments and pageIndex from an enclosing
 * VideosFragment, then starts a VideoFeedTask whose URL depends on which of them applies.
 * processFeedResult either shows a reload button for the timeout marker or sets a VideosAdapter on
 * the list. A ConnectionReceiver, registered between onResume and onPause, calls
 * onNetworkConnectionChanged, which retries while nothing usable has loaded; tapping a row opens
 * its url in VideoWebViewActivity.
 */
package galreTix.Main.videos;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.App;
import galreTix.Main.R;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Utilities;
import galreTix.Main.videos.feed.VideoFeedListener;
import galreTix.Main.videos.feed.VideoFeedTask;
import galreTix.Main.videos.vo.VideoItem;

public class VideosFragmentMobile extends Fragment implements VideoFeedListener, View.OnClickListener, AdapterView.OnItemClickListener, ConnectionReceiver.ConnectionReceiverListener {

    private ListView lvWall;
    ProgressBar pbLoading;
    private ConnectionReceiver connectionReceiver;
    private IntentFilter intentFilter;
    /**
     * Last list handed to processFeedResult, kept so connectivity changes can tell whether a retry
     * is needed; it stays null until the first accepted result.
     */
    private ArrayList<VideoItem> itemsList;

    private VideoFeedTask feedTask;
    /**
     * A pageIndex of -1 selects the tour feed in loadContent, and any value from 0 up selects the
     * TV listing feed.
     */
    private int tourId = 0, pageIndex = -1;


    public VideosFragmentMobile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("VideosFragment", "Mobile");
        connectionReceiver = new ConnectionReceiver();
        connectionReceiver.setConnectionReceiverListener(this);
        // The receiver is built here but is only registered in onResume and unregistered in
        // onPause.
        intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // tourId stays 0 unless the arguments give a positive value.
            if (args.getInt("tourId") > 0) {
                tourId = args.getInt("tourId");
            }
		
        }
        // Takes the enclosing VideosFragment's page; -1 (the tour feed) when there is none.
        if (getParentFragment() instanceof VideosFragment)
            pageIndex = ((VideosFragment) getParentFragment()).pageIndex;
        // initWall runs first because loadContent shows pbLoading, which initWall looks up.
        initWall();
        loadContent();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked on every start, so returning to the screen counts again.
        AnalyticsManager.track("Sports/videos list");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/videos list");
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed here.
            App.getContext().unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);


        }
    }

    /**
     * Needs getView(), so it can only run after onCreateView has returned the layout.
     */
    private void initWall() {

        pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        getView().findViewById(R.id.loReload).setOnClickListener(this);
        lvWall = (ListView) getView().findViewById(R.id.lvWall);
        lvWall.setDivider(null);
        lvWall.setDividerHeight(10);
        lvWall.setPadding(10, 10, 10, 10);
        lvWall.setOnItemClickListener(this);
    }

    public void loadContent() {

        Log.d("VideoFragment", "loadContent");
        // A still-running earlier task is cancelled before the field is replaced by the new one.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);


        }

        if (pageIndex > -1) {
            // Locale.US keeps the %d digits ASCII whatever the device locale. pageIndex 3 requests
            // typeid=3 with 30 items; with pageIndex -1 and tourId 7 the request is tourid=7 with
            // 60 items.
            feedTask = new VideoFeedTask(this, String.format(Locale.US, "http://www.videofeed.example/YKChampions/TVListingRSS.aspx?typeid=%d&count=30", pageIndex), "videos");
        } else {
            feedTask = new VideoFeedTask(this, String.format(Locale.US, "http://www.videofeed.example/YKChampions/EmbedListingRSS.aspx?tourid=%d&count=60", tourId), "videos");
        }
        feedTask.execute();
        pbLoading.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {

            case R.id.lvWall:
                String videoUrl = ((VideoItem) parent.getItemAtPosition(position)).url;

                Intent i = new Intent(getActivity(), VideoWebViewActivity.class);
                i.putExtra("url", videoUrl);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.loReload:
                loadContent();
                break;
        }
    }

    @Override
    public void processFeedResult(ArrayList<VideoItem> itemsList, String feedId) {

        // A result that arrives after the fragment has left its activity or lost its view is
        // dropped.
        if (!isAdded() || getView() == null)
            return;

        // A list that Utilities.isNullList rejects is not stored and leaves the UI, spinner
        // included, as it is.
        if (Utilities.isNullList(itemsList))
            return;
        // Stored before the timeout check; onNetworkConnectionChanged reloads while it holds
        // the timeout marker.
        this.itemsList = itemsList;

        Log.d("VFrag.processFeedResult", "feedId=" + feedId + ", itemsList.size()=" + itemsList.size());
        if (feedId.equals("videos")) {
            pbLoading.setVisibility(View.GONE);

            // A single item with _id -1 is the timeout marker: only the reload button is shown,
            // and the list keeps whatever adapter it had.
            if (itemsList.size() == 1 && itemsList.get(0)._id == -1) {
                Log.d("ScoreFrag.processFeedRe", "> timeout");
                getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
            } else {
                if (lvWall == null)
                    lvWall = (ListView) getView().findViewById(R.id.lvWall);

                if (lvWall != null && itemsList != null)
                    lvWall.setAdapter(new VideosAdapter(getActivity(), itemsList));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; both go through the application context.
        App.getContext().registerReceiver(connectionReceiver, intentFilter);
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    @Override
    public void onNetworkConnectionChanged(boolean isFastConnection) {

        // Reloads only on a fast connection and only while no list, or the timeout marker that
        // an offline or failed load leaves, has been stored.
        if (isFastConnection) {
            if (Utilities.isNullList(itemsList) || itemsList.get(0)._id == -1)
                loadContent();
        }
    }

}
