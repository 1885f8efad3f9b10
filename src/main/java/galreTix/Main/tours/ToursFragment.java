/*
 * Shows the tour list. When the activity is created it binds an empty list to ToursAdapter and
 * starts a ToursFeedTask, which calls processFeedResult back on the UI thread. A running load is
 * cancelled in onPause and restarted in onResume. A tap on the reload layout or a regained
 * connection also restarts it. Each load clears wallList first, so results are always appended to
 * an empty list.
 */
package galreTix.Main.tours;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import galreTix.Main.R;
import galreTix.Main.tours.feed.ToursFeedListener;
import galreTix.Main.tours.feed.ToursFeedTask;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Utilities;

public class ToursFragment extends Fragment implements ToursFeedListener, View.OnClickListener, ConnectionReceiver.ConnectionReceiverListener {
	public ListView lvWall;
	public ToursAdapter wallAdapter;
	/**
	 * wallList is the adapter's backing list and is changed in place; itemsList keeps the last raw
	 * feed result for the reconnect check.
	 */
	private ArrayList<TourVO> wallList, itemsList;

	private ToursFeedTask feedTask;

	@Override
	public View onCreateView(
	    LayoutInflater inflater,
	    ViewGroup container,
	    Bundle savedInstanceState) {
	    
	    return inflater.inflate(
	            R.layout.fragment_tours, container, false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so getView() is already set. initWall must come first because
		// loadTours clears wallList.
		initWall();
		loadTours();
		
    	super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
    	super.onStart();
    	
    	AnalyticsManager.track("Tournaments");
    	EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/Tournaments");
    }
	@Override
	public void onPause() {
		super.onPause();
		if (feedTask != null) {
			if (feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				feedTask.cancel(true);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d("lol", "ToursFragment.onResume(), lvWall=" + lvWall);
		// A load that onPause cancelled starts again
		if (feedTask != null && feedTask.isCancelled()) {
			// onPreExecute also cancels the task when there is no network, so this path retries
			// that case too.
			loadTours();
		}
	}

	// ============================================================================================ Init
	
	private void initWall() {
		Log.d("lol", "ToursFragment.initWall()");
		
		getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
		getView().findViewById(R.id.loReload).setOnClickListener(this);
		
		lvWall = (ListView) getView().findViewById(R.id.lvWall);
		
		wallList = new ArrayList<TourVO>();
		wallAdapter = new ToursAdapter(getActivity(), wallList);
		lvWall.setAdapter(wallAdapter);
	}
	
	// ============================================================================================ 
	
	private void loadTours() {
		// Clearing before the request keeps a reload from appending a second copy of the list; the
		// adapter is only notified once the result arrives.
		wallList.clear();
    	if (feedTask != null) {
    		if (feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
    			feedTask.cancel(true);
    		}
    	}
    	feedTask = new ToursFeedTask(this, "http://feeds.sportsnews.example/Arpu/TourFeedsBB.aspx", "tours");
    	feedTask.execute();
    	
    	getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
    	getView().findViewById(R.id.loReload).setVisibility(View.GONE);
	}
	
	// ============================================================================================ Callbacks
	
	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.loReload :
    	    	loadTours();
    			break;
    	}
	}
	
	// ============================================================================================ ToursFeedListener
	
	@Override
	public void processFeedResult(ArrayList<TourVO> itemsList, String feedId) {
		// The task may finish after the fragment is detached or its view is destroyed, and the
		// result is then dropped.
		if (!isAdded()) return;
		if (getView() == null) return;
		this.itemsList = itemsList;

		Log.d("processFeedResult", "feedId=" + feedId + ", itemsList.size()=" + itemsList.size());
		
		if (feedId.equals("tours")) {
			getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
			// A single item with _id -1 is the timeout marker from ToursHandler, so the reload
			// layout is offered instead of rows.
			if (itemsList.size() == 1 && itemsList.get(0)._id == -1) {
				Log.d("Tours.processFeedResult", "> timeout");
				getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
			}
			else if (itemsList.size() == 0) {
				// ===== No result
				if (wallList.size() == 0) {
					// The message row is added only once, while the list is still empty; it has
					// _id 0, so the adapter renders it like any tour row.
					wallList.add(new TourVO("لم توجد نتائج", 0, "", 0, false));
					wallAdapter.notifyDataSetChanged();
				}
			}
			else {
				for (int i = 0; i < itemsList.size(); i++)
					wallList.add(itemsList.get(i));
				
				wallAdapter.notifyDataSetChanged();
			}
		}
	}
	
	// ============================================================================================ Callbacks
	
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		// Reloads when the connection returns, but only while Utilities.isNullList holds for the
		// last stored feed result.
		if (isConnected && Utilities.isNullList(itemsList)) {
			loadTours();
		}
	}
}
