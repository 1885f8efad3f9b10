/*
 * Loads the actions of one match from a remote feed and lists them through MatchActionsAdapter.
 * The MatchVO comes from the fragment arguments. onActivityCreated runs initWall first, so the
 * list and adapter exist, and then loadContent starts a MatchActionsFeedTask tagged
 * "matchDetails", which answers through processFeedResult. A running task is cancelled in onPause
 * and started again in onResume. A timed-out result shows a reload area, and clicking it repeats
 * loadContent with the saved match.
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
import java.util.Arrays;
import java.util.Locale;

import galreTix.Main.R;
import galreTix.Main.matches.feed.MatchActionsFeedListener;
import galreTix.Main.matches.feed.MatchActionsFeedTask;
import galreTix.Main.matches.vo.MatchDetailsItem;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;

public class MatchActionsFragment extends Fragment implements MatchActionsFeedListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The last loaded match, reused by the reload click and by onResume.
     */
    private MatchVO matchItem;
    private ListView lvWall;
    private ArrayList<MatchDetailsItem> wallList;
    private MatchActionsAdapter wallAdapter;
    /**
     * Only the most recent task is kept, so loadContent and onPause can cancel it.
     */
    private MatchActionsFeedTask matchDetailsTask; // match details.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match_actions, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initWall();
        MatchVO item = getArguments().getParcelable("matchVO");
        loadContent(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.track("Match Actions");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports match details");
    }

    /** Initialize the wall */
    private void initWall() {
        // The reload area stays hidden until a load times out.
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        getView().findViewById(R.id.loReload).setOnClickListener(this);

        lvWall = (ListView) getView().findViewById(R.id.lvWall);
        lvWall.setDivider(null);
        lvWall.setDividerHeight(10);

        wallList = new ArrayList<MatchDetailsItem>();
        // The adapter holds wallList itself, so rows added in processFeedResult appear after
        // notifyDataSetChanged.
        wallAdapter = new MatchActionsAdapter(getActivity(), wallList);
        lvWall.setAdapter(wallAdapter);

        lvWall.setOnItemClickListener(MatchActionsFragment.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel current feed task:
        if (matchDetailsTask != null && matchDetailsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            matchDetailsTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled starts again:
        if (matchDetailsTask != null && matchDetailsTask.isCancelled()) {
            loadContent(matchItem);
        }
    }

    public void loadContent(MatchVO item) {
        matchItem = item;
        Log.d("rr", "MatchActionsFragment.loadContent(), matchId=" + item.matchId);
        // Update sharingUrl value:
        ((MatchDetailsActivity) getActivity()).shareUrl = item.sharingUrl;

        // Cancels a load still in progress before the new one starts.
        if (matchDetailsTask != null && matchDetailsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            matchDetailsTask.cancel(true);
        }
        // Locale.US keeps %d in ASCII digits even when the device locale formats numbers with
        // other digits.
        String feedUrl = String
                .format(Locale.US, "http://feeds.football-app.example/Arpu/MatchActionsFeedBB.aspx?merged=1&matchid=%d",
                        item.matchId);
        matchDetailsTask = new MatchActionsFeedTask(this, feedUrl, "matchDetails");
        matchDetailsTask.execute();

        // Shows the spinner and hides the reload area until processFeedResult answers.
        getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
    }

    @Override
    public void processFeedResult(ArrayList<MatchDetailsItem> result, String dataSource) {
        // The result can arrive after the view is gone or the fragment is detached, and then it is
        // dropped.
        if (getView() == null || !isAdded()) {
            return;
        }

        getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);

        // The source tag must equal the string given to the task in loadContent.
        if (dataSource.equals("matchDetails")) {
            // Timed out?
            if(result.get(0)._id == -1){
                Log.d("MatchDetailsFragment.processFeedResult", "> timeout");
                getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
                return;
            }
            
            Log.d("rr", "MatchActionsFragment.processFeedResult()");
            // Populate the list with the result, keeping only
            // the actions whose icon id is in this sorted list:
            int[] shownActionIcons = {
                    2, 3, 5, 6, 7, 8, 9, 10, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28
            };
            for (int i = 0; i < result.size(); i++) {
                // Special rows (negative ids) are always kept:
                if (result.get(i)._id < 0 || Arrays.binarySearch(shownActionIcons,
                        result.get(i).actionIconId) > -1) {
                    // Kept rows are appended to the list the adapter shares.
                    wallList.add(result.get(i));
                }
            }
            wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loReload) {
            loadContent(matchItem);
        }
    }
}
