/*
 * Shows a tournament's top scorers as a list built from inflated views, loaded by ScorersFeedTask
 * for the tourId in the fragment arguments. onActivityCreated wires the views and starts the first
 * load; processFeedResult then fills the list with an error row, an empty row, or a header
 * followed by one row per scorer. A connectivity receiver lives while the fragment is resumed and
 * can trigger a reload. A running task is cancelled on pause and before each new load.
 */
package galreTix.Main.tours.scorers;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.App;
import galreTix.Main.R;
import galreTix.Main.tours.scorers.feed.ScorersFeedListener;
import galreTix.Main.tours.scorers.feed.ScorersFeedTask;
import galreTix.Main.tours.scorers.vo.ScorerVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

public class ScorersFragment extends Fragment implements ScorersFeedListener, View.OnClickListener, ConnectionReceiver.ConnectionReceiverListener {

	/**
	 * Last result received; null until the first result arrives and again after a failed load.
	 */
	private ArrayList<ScorerVO> itemsList;
	private ScorersFeedTask feedTask;
	private LinearLayout loList;
	private LayoutInflater inflater;
	ProgressBar pbLoading;
	private int tourId;
	private ConnectionReceiver connectionReceiver;
	private IntentFilter intentFilter;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		inflater = layoutInflater;
		// Created here, but registered only in onResume and unregistered in onPause, both through
		// App.getContext().
		connectionReceiver = new ConnectionReceiver();
		connectionReceiver.setConnectionReceiverListener(this);
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		return layoutInflater.inflate(R.layout.fragment_scorers, viewGroup, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Needs arguments with an int "tourId"; getInt gives 0 when the key is absent. initList
		// must run before loadContent, which uses pbLoading.
		tourId = getArguments().getInt("tourId");
		initList();
		loadContent();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		App.getContext().registerReceiver(connectionReceiver, intentFilter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.track("Tournaments scorers");
		EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/Tournaments scorers");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws when the receiver is not registered; the catch lets
			// onPause go on to cancel the task below.
			App.getContext().unregisterReceiver(connectionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			feedTask.cancel(true);
		}
	}
	
	private void initList() {
		pbLoading = (ProgressBar)getView().findViewById(R.id.pbLoading);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
		getView().findViewById(R.id.loReload).setOnClickListener(this);
		loList = (LinearLayout)getView().findViewById(R.id.loList);
		loList.setGravity(Gravity.CENTER);
	}
	
	public void loadContent() {
		// A still-running earlier task is stopped before its reference is replaced.
		if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			feedTask.cancel(true);
		}
		// Locale.US keeps %d in ASCII digits whatever the device locale, so tourId 7 gives
		// tourid=7. The id "scorers" is the one processFeedResult checks.
		feedTask = new ScorersFeedTask(this, String.format(Locale.US, "http://feeds.sportsfeed.example/Arpu/GetPlayerTopScorer.aspx?lang=1&tourid=%d", tourId), "scorers");
		feedTask.execute();
		pbLoading.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loReload) {
			loadContent();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void processFeedResult(ArrayList<ScorerVO> itemsList, String feedId) {
		// A result with any other feed id is ignored, spinner and list included.
		if (feedId.equals("scorers")) {
			pbLoading.setVisibility(View.GONE);
			loList.removeAllViews();
			this.itemsList = itemsList;
			// Null means the load failed, so the no-connection image and the reload button show;
			// an empty list shows only the empty row, with margins and no reload button.
			if (itemsList == null) {
				View view = inflater.inflate(R.layout.row_empty, null);
				((ImageView)view.findViewById(R.id.image)).setBackgroundResource(R.drawable.no_connection);
				loList.addView(view);
				getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
			} else if (itemsList.isEmpty()) {
				View view = inflater.inflate(R.layout.row_empty, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 30, 0, 10);
				view.setLayoutParams(params);
				loList.addView(view);
			} else {
				View view = inflater.inflate(R.layout.lo_matches_group, null);
				loList.addView(view);
				LinearLayout layout = ((LinearLayout)view.findViewById(R.id.lo));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				layout.setLayoutParams(params);
				View rowView = inflater.inflate(R.layout.row_scorer_header, null);
				TextView nameText = (TextView)rowView.findViewById(R.id.name);
				TextView goalsText = (TextView)rowView.findViewById(R.id.goals);
				nameText.setTypeface(Font.light);
				goalsText.setTypeface(Font.light);
				layout.addView(rowView);
				for (int i=0; i<itemsList.size(); i++) {
					ScorerVO item = itemsList.get(i);
					rowView = inflater.inflate(R.layout.row_scorer, null);
					nameText = (TextView)rowView.findViewById(R.id.name);
					goalsText = (TextView)rowView.findViewById(R.id.goals);
					nameText.setText(item.name);
					goalsText.setText(String.valueOf(item.goals));
					nameText.setTypeface(Font.light);
					layout.addView(rowView);
					// Dividers go only between rows: for 3 scorers, i = 0 and i = 1 add one each
					// and i = 2 adds none, giving 2 dividers 2 px high.
					if (!Utilities.isNullList(itemsList) && i < itemsList.size()-1) {
						View divider = new View(getActivity());
						divider.setBackgroundColor(0xffeeeeee);
						layout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
					}
				}
			}
			// Runs after all three branches, including failure and empty results.
			AdManager.insertAd(loList);
		}
	}
	
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		// Reloads only when connected and Utilities.isNullList(itemsList) holds.
		if (isConnected && Utilities.isNullList(itemsList)) {
			loadContent();
		}
	}
}
