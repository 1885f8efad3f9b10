/*
 * Shows the albums of one tour, loaded from a remote feed through AlbumsFeedTask. The fragment
 * builds the list view in onActivityCreated, starts a load, and gets the parsed albums back
 * through processFeedResult, which either picks an adapter or shows the reload layout. A
 * ConnectionReceiver is registered from onResume to onPause and starts a new load when
 * connectivity returns and nothing has been loaded. Only one task is kept in feedTask, and a
 * running one is cancelled before a new load or when the fragment pauses.
 */
package galreTix.Main.albums;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import galreTix.Main.App;
import galreTix.Main.R;
import galreTix.Main.albums.feed.AlbumsFeedListener;
import galreTix.Main.albums.feed.AlbumsFeedTask;
import galreTix.Main.albums.vo.AlbumVO;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Utilities;

public class AlbumsFragmentTab extends Fragment implements AlbumsFeedListener, View.OnClickListener, ConnectionReceiver.ConnectionReceiverListener {

    /**
     * Stays 0 unless the arguments carry a positive tourId, and it is put into the feed URL.
     */
    private int tourId=0;
    private ListView lvWall;

    private AlbumsFeedTask feedTask;
    private ArrayList<AlbumVO> itemsList;
    private ConnectionReceiver connectionReceiver;
    private IntentFilter intentFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_video_tab, container, false);
        connectionReceiver = new ConnectionReceiver();
        connectionReceiver.setConnectionReceiverListener(this);
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle=getArguments();
        if(bundle!=null)
            if(bundle.getInt("tourId")>0){
                tourId= bundle.getInt("tourId");
            }

        // initWall must run first, because loadContent touches the loading and reload layouts and
        // processFeedResult needs lvWall.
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
    public void onResume() {
        super.onResume();
        //connection receiver
        App.getContext().registerReceiver(connectionReceiver, intentFilter);

    }

    @Override
    public void onPause(){
        super.onPause();

        //connection receiver
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            App.getContext().unregisterReceiver(connectionReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A cancelled AsyncTask does not call onPostExecute, so this task delivers no result to a
        // paused fragment.
        if(feedTask!=null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
            feedTask.cancel(true);
    }


    private void initWall() {
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        getView().findViewById(R.id.loReload).setOnClickListener(this);

        lvWall = (ListView) getView().findViewById(R.id.lvDWall);
        lvWall.setDivider(null);
        lvWall.setDividerHeight(10);
        lvWall.setPadding(10, 10, 10, 10);

    }

    public void loadContent() {
        Log.d("loadContent","");
            if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING))
                feedTask.cancel(true);
            // The running task is cancelled first so that only the newest request delivers a
            // result; the count is fixed at 10.
            feedTask = new AlbumsFeedTask(this, String.format("http://www.sportsnews.example/YKChampions/PhotoListingRSS.aspx?tourid=%d&count=" + 10, tourId), "albums");
            feedTask.execute();
            getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.loReload).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.loReload)
            loadContent();
    }

    @Override
    public void processFeedResult(ArrayList<AlbumVO> result, String feedId) {
        // The task can finish after the view is destroyed or the fragment detached, and touching
        // views or getActivity() then would fail.
        if(getView()==null || !isAdded()){
            return;
        }
        // Stored even when null, so after a failed load itemsList is null and
        // onNetworkConnectionChanged can retry. After an empty feed the same list gets the
        // placeholder below, so it is no longer empty.
        itemsList=result;
        Log.d("processFeedResult","feedId="+feedId);
        if(feedId.equals("albums")) {
            if(getView()!=null && getView().findViewById(R.id.pbLoading)!=null)
                getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
            // Null means the task hit a timeout, an I/O error or a parse error; the reload layout
            // lets the user retry through onClick.
            if (result == null) {
                Log.d("lol", "AlbumsFragment.processFeedResult(), timeout");
                getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
            } else if (result.size() == 0) {
                Log.d("lol", "AlbumsFragment.processFeedResult(), timeout");
                // An empty feed is shown as a single placeholder AlbumVO(-2) through AlbumsAdapter
                // rather than the two-per-row tab adapter.
                result.add(new AlbumVO(-2));
                lvWall.setAdapter(new AlbumsAdapter(getActivity(), result));
            } else {
                lvWall.setAdapter(new AlbumsTabAdapter(getActivity(), result));
            }
        }
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected){
        if( isConnected && Utilities.isNullList(itemsList)){
            loadContent();
        }
    }
}
