/*
 * Shows a three-tab list of videos, where each tab stands for a numeric feed type id (1, 2 or 6)
 * that loadList puts into a VideoFeedTask request. processFeedResult fills the ListView with a
 * VideosAdapter, or shows the reload layout when the result is a single item with _id -1. Tapping
 * a row opens VideoWebViewActivity with that row's url. currentIndex holds the selected feed id
 * and is shared by tab changes, the reload button and the connectivity callback. That callback
 * reloads when the network returns. onActivityCreated must set up the views before the first
 * loadList.
 */
package galreTix.Main.news.other;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.App;
import galreTix.Main.R;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;
import galreTix.Main.videos.VideoWebViewActivity;
import galreTix.Main.videos.VideosAdapter;
import galreTix.Main.videos.feed.VideoFeedListener;
import galreTix.Main.videos.feed.VideoFeedTask;
import galreTix.Main.videos.vo.VideoItem;

public class YallaTVFragment extends Fragment implements TabHost.OnTabChangeListener,
		View.OnClickListener, VideoFeedListener, AdapterView.OnItemClickListener,
		ConnectionReceiver.ConnectionReceiverListener {
	/**
	 * Made visible while a feed request runs and hidden again in processFeedResult.
	 */
	ProgressBar pbLoading;

	ListView lvWall;

	/**
	 * Latest feed result, null before the first one arrives; a single item with _id -1 marks a
	 * failed load.
	 */
	private ArrayList<VideoItem> itemsList;

	private TabHost tabHost;

	/**
	 * Only the most recent request is kept, so loadList can cancel it when another tab is chosen.
	 */
	private VideoFeedTask feedTask;

	/**
	 * Feed type id of the selected tab (1, 2 or 6), reused by the reload button and the
	 * connectivity callback.
	 */
	private int currentIndex;

	private ConnectionReceiver connectionReceiver;
	private IntentFilter intentFilter;

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.track("YAllA TV");
		EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/YallaTV");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The listener is attached here, before onResume registers the receiver, so every
		// broadcast reaches this fragment.
		connectionReceiver = new ConnectionReceiver();
		connectionReceiver.setConnectionReceiverListener(this);
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		return inflater.inflate(R.layout.fragment_yallavideos, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// loadList uses pbLoading and getView(), so both init calls must come first; getView() is
		// non-null here because onCreateView returned the inflated layout.
		initTab();
		initWall();
		// Matches the tab selected by initTab (index 1), whose tag maps to id 2 in onTabChanged.
		currentIndex = 2;
		loadList(2);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws if the receiver is not registered, so the failure is caught
		// and only printed.
		try {
			App.getContext().unregisterReceiver(connectionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		App.getInstance().registerReceiver(connectionReceiver, intentFilter);
	}

	private void initWall() {
		pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
		lvWall = (ListView) getView().findViewById(R.id.lvWall);
		lvWall.setDivider(null);
		lvWall.setDividerHeight(10);
		lvWall.setPadding(10, 10, 10, 10);

		lvWall.setOnItemClickListener(this);

		// Hidden until a load fails; a click reloads currentIndex through onClick.
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
		getView().findViewById(R.id.loReload).setOnClickListener(this);
	}

	private void initTab() {
		tabHost = (TabHost) getView().findViewById(R.id.tabHost);
		// setup() is required before adding tabs to a TabHost found with findViewById.
		tabHost.setup();

		// Each tag is also the indicator text and the exact string compared in onTabChanged, so
		// the two must stay equal. All tabs share R.id.tab1 because one list is reloaded per tab.
		TabHost.TabSpec minuteTab = tabHost.newTabSpec("اليوم فى دقيقة");
		minuteTab.setIndicator("اليوم فى دقيقة");
		minuteTab.setContent(R.id.tab1);

		TabHost.TabSpec catchTab = tabHost.newTabSpec("صيد ياللاكورة");
		catchTab.setIndicator("صيد ياللاكورة");
		catchTab.setContent(R.id.tab1);

		TabHost.TabSpec talkShowTab = tabHost.newTabSpec("توك شو");
		talkShowTab.setIndicator("توك شو");
		talkShowTab.setContent(R.id.tab1);

		tabHost.addTab(minuteTab);
		tabHost.addTab(catchTab);
		tabHost.addTab(talkShowTab);

		// Selected before the listener is set, so this first selection does not trigger
		// onTabChanged; onActivityCreated starts that load itself.
		tabHost.setCurrentTab(1);
		tabHost.setOnTabChangedListener(this);

		// Change all fonts
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);

			TextView textView = (TextView) view
					.findViewById(android.R.id.title);

			// Tab views without a title TextView are left unstyled.
			if (textView == null)
				continue;

			textView.setTextColor(Color.BLACK);
			textView.setTypeface(Font.light);
			view.setBackgroundResource(R.drawable.tab_selector);
		}

	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab-to-id mapping: first tab 1, second tab 2, third tab 6, the same ids
		// YallaTVPagerAdapter gives its pages.
		if (tabId.equals("صيد ياللاكورة")) {
			currentIndex = 2;
			loadList(2);
		} else if (tabId.equals("اليوم فى دقيقة")) {
			currentIndex = 1;
			loadList(1);
		} else if (tabId.equals("توك شو")) {
			currentIndex = 6;
			loadList(6);
		}
	}

	private void loadList(int id) {
		if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			feedTask.cancel(true);
		}

		// Locale.US keeps %d in ASCII digits even under an Arabic device locale. The "videos" feed
		// id is what processFeedResult checks for.
		feedTask = new VideoFeedTask(this, String.format(Locale.US,
				"http://www.sports-portal.example/Champions/TVListingRSS.aspx?typeid=%d&count=30", id), "videos");
		feedTask.execute();
		pbLoading.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loReload:
			loadList(currentIndex);
			break;
		}
	}

	@Override
	public void processFeedResult(ArrayList<VideoItem> items, String feedId) {
		// The spinner is hidden for every result, before the feed id or the fragment state is
		// checked.
		pbLoading.setVisibility(View.GONE);

		// Stored before the checks so that a failure marker stays visible to
		// onNetworkConnectionChanged.
		itemsList = items;
		// The UI is skipped once the fragment is detached (getActivity() null) or when another
		// feed id arrives.
		if (feedId.equals("videos") && lvWall != null && getActivity()!=null) {
			// A one-item list with _id -1 is the failure marker: the reload layout appears and the
			// list is emptied.
			if (items.size() == 1 && items.get(0)._id == -1) {
				getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
				lvWall.setAdapter(null);
				return;
			}
			VideosAdapter videosAdapter = new VideosAdapter(getActivity(),
					items);
			lvWall.setAdapter(videosAdapter);

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows of lvWall open the player, with the item's url passed as the "url" extra.
		switch (parent.getId()) {
		case R.id.lvWall:

			String url = ((VideoItem) parent.getItemAtPosition(position)).url;

			Intent intent = new Intent(getActivity(),
					VideoWebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);

			break;
		}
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

	/**
	 * Refetches the current tab only when connected and no list, or only the timeout marker that
	 * an offline or failed load leaves, has been stored yet.
	 */
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		if (isConnected && (Utilities.isNullList(itemsList) || itemsList.get(0)._id == -1))
			loadList(currentIndex);
	}

}
