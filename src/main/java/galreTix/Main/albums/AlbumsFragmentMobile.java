/*
 * An album list that fetches its items from an RSS-style feed. The URL is filtered by an optional
 * tour id from the arguments. onActivityCreated sets up the list and starts the first load.
 * AlbumsFeedTask calls back into processFeedResult, which shows the list, an empty placeholder, or
 * a reload button on failure. A connectivity receiver is registered while resumed and reloads when
 * the network returns and nothing has loaded. onPause cancels any running fetch.
 */
package galreTix.Main.albums;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class AlbumsFragmentMobile extends Fragment implements AlbumsFeedListener, View.OnClickListener, AdapterView.OnItemClickListener, ConnectionReceiver.ConnectionReceiverListener {

	/**
	 * 0 means no tour id, otherwise a positive id
	 */
	private int tourId = 0;
	private ListView lvWall;
	private ConnectionReceiver connectionReceiver;
	private IntentFilter intentFilter;
	private ArrayList<AlbumVO> itemsList;
	private AlbumsFeedTask feedTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The receiver and filter are created here so onResume can register them.
		connectionReceiver = new ConnectionReceiver();
		connectionReceiver.setConnectionReceiverListener(this);
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		return inflater.inflate(R.layout.fragment_video, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration uses the application context and is undone in onPause, so updates arrive
		// only while the fragment is resumed.
		App.getContext().registerReceiver(connectionReceiver, intentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle b = getArguments();
		// Only a positive tourId replaces the default 0.
		if(b!=null && b.getInt("tourId")>0) {
			tourId = b.getInt("tourId");
		}
		// This runs in onActivityCreated because both calls need getView(). initWall must come
		// first so lvWall and the reload button exist before loadContent uses them.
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
		try {
			// Unregistering a receiver that is not registered throws, and the catch keeps that
			// from crashing the pause.
			App.getContext().unregisterReceiver(connectionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Canceling on pause stops a fetch from delivering results while the screen is off.
		if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			feedTask.cancel(true);
		}
	}
	

	private void initWall() {
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
		getView().findViewById(R.id.loReload).setOnClickListener(this);
		lvWall = (ListView) getView().findViewById(R.id.lvWall);
		lvWall.setDivider(null);
		lvWall.setDividerHeight(10);
		lvWall.setPadding(10, 10, 10, 10);
		lvWall.setOnItemClickListener(this);
	}

	public void loadContent() {
		Log.d("loadContent", "");
		// Cancels any fetch still running, so only the newest request is expected to fill the
		// list.
		if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			feedTask.cancel(true);
		}
		// The tour id goes into the query (0 when none) and the count is fixed at 10. The feed id
		// "albums" is what processFeedResult checks.
		feedTask = new AlbumsFeedTask(this, String.format("http://www.sportsnews.example/YKChampions/PhotoListingRSS.aspx?tourid=%d&count=10", tourId), "albums");
		feedTask.execute(new Void[]{});
		// The spinner is shown and the reload button hidden until processFeedResult reports back.
		getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if(parent.getId()==R.id.lvWall) {
			AlbumVO val = (AlbumVO) parent.getItemAtPosition(pos);
			Intent intent = new Intent(getActivity(), AlbumActivity.class);
			// The tapped AlbumVO is passed as a parcelable under "albumVO", the key AlbumActivity
			// reads.
			intent.putExtra("albumVO", val);
			getActivity().startActivity(intent);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.loReload) {
			loadContent();
		}
	}
	
	
	@Override
	public void processFeedResult(ArrayList<AlbumVO> items, String feedId) {
		Log.d("processFeedResult", "feedId="+feedId);
		// Results can arrive after the fragment has left its activity, and touching views then
		// would fail.
		if(!isAdded() || getView()==null) {
			return;
		}
		if(feedId.equals("albums")) {
			getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
			itemsList = items;
			// A null list means the fetch failed, so the reload button is shown and the list is
			// left as it was.
			if(items==null) {
				Log.d("lol", "AlbumsFragment.processFeedResult(), timeout");
				getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
			}
			else if (items.size() == 0) {
				Log.d("lol", "AlbumsFragment.processFeedResult(), timeout");
				// -2 marks the empty-list placeholder row
				items.add(new AlbumVO(-2));
				lvWall.setAdapter(new AlbumsAdapter(getActivity(), items));
			}
			else {
				lvWall.setAdapter(new AlbumsAdapter(getActivity(), items));
			}
		}
	}

	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		// The reload only happens when Utilities.isNullList holds for itemsList, so a list that
		// has already loaded is not fetched again.
		if (isConnected && Utilities.isNullList(itemsList)) {
			loadContent();
		}
	}

}
