/*
 * Fetches the lineup of the match passed in the arguments under "matchVO" and shows it in a list.
 * onActivityCreated builds the list and then calls loadContent. loadContent cancels any running
 * fetch, starts a MatchLineupFeedTask for the match id and shows the spinner. The task reports
 * back through processFeedResult, which hides the spinner and then either appends the rows, adds a
 * single "no data" row, or shows the reload view when the result is null. Clicking reload repeats
 * loadContent with the stored match, and onPause cancels a fetch that is still running.
 */
package galreTix.Main.matches;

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
import java.util.Locale;

import galreTix.Main.R;
import galreTix.Main.matches.feed.MatchLineupFeedTask;
import galreTix.Main.matches.vo.MatchLineupVO;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;

public class MatchLineupFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Replaced on every load. loadContent cancels the previous task if it is still running, so at
	 * most one fetch is in flight.
	 */
	private MatchLineupFeedTask matchLineupTask;
	private ListView lvWall;
	private MatchLineupAdapter wallAdapter;
	/**
	 * Backs wallAdapter. Rows added here appear only after notifyDataSetChanged.
	 */
	private ArrayList<MatchLineupVO> wallList;
	/**
	 * Kept so the reload click can fetch the same match again.
	 */
	private MatchVO matchItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_match_actions, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must run before loadContent, because the feed result writes into wallList and
		// wallAdapter, which initWall creates.
		initWall();
		MatchVO item = getArguments().getParcelable("matchVO");
		loadContent(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		AnalyticsManager.track("match lineup");
		EffectiveMeasureManager.logEffectiveMeasure(getContext(), "match lineup");
	}

	private void initWall()
	{
		// Reload stays hidden until a fetch returns null.
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
		getView().findViewById(R.id.loReload).setOnClickListener(this);

		lvWall = (ListView) getView().findViewById(R.id.lvWall);
		lvWall.setDivider(null);
		lvWall.setDividerHeight(10);
		wallList = new ArrayList<MatchLineupVO>();
		wallAdapter = new MatchLineupAdapter(getActivity(), wallList);
		lvWall.setAdapter(wallAdapter);
		lvWall.setOnItemClickListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (matchLineupTask != null && matchLineupTask.getStatus().equals(AsyncTask.Status.RUNNING))
			matchLineupTask.cancel(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void loadContent(MatchVO item)
	{
		this.matchItem = item;

		Log.d("rr", "MatchLineupFragment.loadContent(), matchId=" + item.matchId);

		((MatchDetailsActivity) getActivity()).shareUrl = matchItem.sharingUrl;
		if (matchLineupTask != null && matchLineupTask.getStatus().equals(AsyncTask.Status.RUNNING))
			matchLineupTask.cancel(true);

		// The "matchLineup" tag must match the check in processFeedResult, or the result is
		// ignored.
		matchLineupTask = new MatchLineupFeedTask(this, String.format(Locale.US,
				"http://feeds.matchcenter.example/Arpu/MatchTeamLineUp.aspx?matchid=%d&langid=1", item.matchId), "matchLineup");
		matchLineupTask.execute();

		getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);

	}

	public void processFeedResult(ArrayList<MatchLineupVO> list, String feedType)
	{
		// The task can finish after the fragment has left its activity; touching the views then
		// would fail, so it returns early.
		if (getActivity() == null || isAdded() == false)
			return;
		getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);

		if (feedType.equals("matchLineup"))
		{
			// A null list is treated as a failed fetch and offers reload.
			if (list == null)
			{
				Log.d("MatchDetailsFragment", "> timeout");
				getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
			}
			else if (list.size() == 0)
			{
				// -2 marks the "no data" row
				wallList.add(new MatchLineupVO(-2));
				wallAdapter.notifyDataSetChanged();
			}
			else
			{
				// Rows are appended and the list is never cleared first.
				for (int i = 0; i < list.size(); i++)
				{
					wallList.add(list.get(i));
				}
				wallAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.loReload)
		{
			loadContent(matchItem);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}
}
