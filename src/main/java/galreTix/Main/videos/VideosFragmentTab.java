/*
 * Loads one tour's video feed into a list with two videos per row, built by VideosAdapterTab.
 * onActivityCreated reads tourId from the arguments, finds the views and starts a VideoFeedTask;
 * processFeedResult either shows the reload button for the timeout marker or sets the adapter. A
 * feed still running at onPause is cancelled and restarted on the next onResume through the
 * loadCancelledOnPause flag.
 */
package galreTix.Main.videos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.R;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.videos.feed.VideoFeedListener;
import galreTix.Main.videos.feed.VideoFeedTask;
import galreTix.Main.videos.vo.VideoItem;

public class VideosFragmentTab extends Fragment implements VideoFeedListener, View.OnClickListener {

    private ListView lvWall;
    ProgressBar pbLoading;


    private VideoFeedTask feedTask;
    private int tourId = 0;
    /**
     * Set only when onPause cancels a running feed; onResume clears it before reloading, so a
     * second resume does not reload again.
     */
    private boolean loadCancelledOnPause;


    public VideosFragmentTab() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // tourId stays 0 unless the arguments give a positive value, and the feed URL then
            // asks for tourid=0.
            if (args.getInt("tourId") > 0) {
                tourId = args.getInt("tourId");
            }

        }

        // initWall must run before loadContent, which shows pbLoading.
        initWall();
        loadContent();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.track("Sports/videos list");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/videos list");
    }

    @Override
    public void onPause() {
        super.onPause();

        // A running feed is cancelled on pause; onResume starts it again.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);
            loadCancelledOnPause = true;


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelledOnPause) {
            loadCancelledOnPause = false;
            loadContent();
        }
    }

    private void initWall() {

        pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        getView().findViewById(R.id.loReload).setOnClickListener(this);
        lvWall = (ListView) getView().findViewById(R.id.lvWall);
        lvWall.setDivider(null);
        lvWall.setDividerHeight(10);
        lvWall.setPadding(10, 10, 10, 10);
    }

    public void loadContent() {
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);


        }

        // Always the tour listing with 60 items; Locale.US keeps %d in ASCII digits, so tourId 7
        // gives tourid=7.
        feedTask = new VideoFeedTask(this, String.format(Locale.US, "http://www.videofeed.example/YKChampions/EmbedListingRSS.aspx?tourid=%d&count=60", tourId), "videos");
        feedTask.execute();
        pbLoading.setVisibility(View.VISIBLE);
        // The reload button stays hidden while a load is running and reappears only for a timeout
        // result.
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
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


        // itemsList.size() is read before anything else, and getView is used below, so this
        // listener expects a non-null list and a fragment that still has its view.
        Log.d("VideoFrag.processFedRes", "feedId=" + feedId + ", itemsList.size()=" + itemsList.size());
        if (feedId.equals("videos")) {
            pbLoading.setVisibility(View.GONE);

            // The timeout marker is a single item with _id -1; the list keeps its previous adapter
            // in that case.
            if (itemsList.size() == 1 && itemsList.get(0)._id == -1) {
                Log.d("ScorFragm.processFedRe", "> timeout");
                getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
            } else {

                lvWall.setAdapter(new VideosAdapterTab(getActivity(), itemsList));
            }
        }

    }


}
