/*
 * Shows a live minute-by-minute feed for the match passed in the arguments, polling for new
 * events. updateDataTask calls updateData and posts itself again every INTERV while the fragment
 * is resumed. updateData asks only for minutes after the newest row held. processFeedResult puts
 * new events at the head, passes the score to a host DataListener, and stops polling on a failed
 * fetch or when the first result is empty. Pull-to-refresh and reload fetch at once and restart
 * the timer. onPause removes the timer and cancels a running fetch.
 */
package galreTix.Main.matches;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.R;
import galreTix.Main.matches.feed.MatchMinByMinFeedTask;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.matches.vo.MinByMinVO;
import galreTix.Main.matches.vo.TeamScore;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;

public class MatchMinByMinFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the host implements DataListener. Otherwise it stays null and
     * score updates are dropped.
     */
    DataListener dataListener;
    private MatchMinByMinFeedTask matchMinByMinTask;
    private PullToRefreshListView lvWall;
    private MatchMinByMinAdapter wallAdapter;
    private ArrayList<MinByMinVO> wallList;
    private MatchVO matchVO;
    /**
     * updateDataTask is posted to this Handler, and removeCallbacks on it stops polling.
     */
    private Handler handler = new Handler();
    /**
     * 1 * 60 * 1000 = 60,000 ms between timed fetches.
     */
    private static int INTERV = 1 * 60 * 1000; // 1 minute
    /**
     * Re-posts itself after each fetch, so one post keeps polling going until removeCallbacks is
     * called.
     */
    private Runnable updateDataTask = new Runnable() {
        public void run() {
            updateData();
            handler.postDelayed(this, INTERV);
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DataListener) {
            this.dataListener = (DataListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_minbymin, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before initWall, which calls updateData, which uses matchVO.matchId.
        matchVO = getArguments().getParcelable("matchVO");
        initWall();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.track("min by min");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "min by min");
    }

    private void initWall() {
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        getView().findViewById(R.id.loReload).setOnClickListener(this);

        lvWall = (PullToRefreshListView) getView().findViewById(R.id.lvWall);
        lvWall.setDivider(null);
        lvWall.setDividerHeight(10);
        // Pull-to-refresh removes any pending run and posts one fresh, so exactly one timed fetch
        // is queued, INTERV from now. It also fetches immediately.
        lvWall.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.removeCallbacks(updateDataTask);
                handler.postDelayed(updateDataTask, INTERV);
                updateData();
            }
        });
        wallList = new ArrayList<>();
        wallAdapter = new MatchMinByMinAdapter(getActivity(), wallList);
        lvWall.setAdapter(wallAdapter);

        // First fetch happens right away, and onResume schedules the first timed one.
        updateData();
    }

    @Override
    public void onPause() {
        Log.d("kk", "onPause");
        super.onPause();
        // The timer is removed first, so no new fetch is posted while the running one is
        // cancelled.
        handler.removeCallbacks(updateDataTask);
        if (matchMinByMinTask != null && matchMinByMinTask.getStatus().equals(AsyncTask.Status.RUNNING))
            matchMinByMinTask.cancel(true);
    }

    @Override
    public void onResume() {
        Log.d("kk", "onResume");
        super.onResume();
        handler.postDelayed(updateDataTask, INTERV);
    }

    public void updateData() {
        // The timer can fire after the view is gone, and the view lookups below need it.
        if (getView() == null)
            return;
        Log.d("kk", "updateData");
        if (matchMinByMinTask != null && matchMinByMinTask.getStatus().equals(AsyncTask.Status.RUNNING))
            matchMinByMinTask.cancel(true);
        // wallList is kept newest first, so its head holds the latest minute, and asking from the
        // next minute fetches only new events. For example, a head at 45 requests min=46, and an
        // empty list, or one holding only the "no data" row, requests from 0.
        int min = wallList.size() > 0 && wallList.get(0)._id != -2 ? wallList.get(0).min + 1 : 0;
        matchMinByMinTask = new MatchMinByMinFeedTask(this, String.format(Locale.US,
                "http://feeds.matchcenter.example/Arpu/MinByMinByMatchBB.aspx?tourid=0&matchid=%d&min=%d", matchVO.matchId, min), "minByMin");
        matchMinByMinTask.execute();
        getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
    }

    public void processFeedResult(ArrayList<MinByMinVO> list, String feedType, TeamScore score) {
        // The spinner is hidden whenever the view still exists, even if the early return below
        // follows.
        if (getView() != null && getView().findViewById(R.id.pbLoading) != null) {
            getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
        }

        if (getActivity() == null)
            return;

        if (feedType.equals("minByMin")) {
            if (dataListener != null && score != null) {
                dataListener.onDataChanged(score);
            }
            // Ends the pull-to-refresh animation for every result, including failures.
            lvWall.onRefreshComplete();

            if (list == null) {
                Log.d("MatchDetails.ProcesFeed", "> timeout");
                // After a failure, polling stays stopped until reload or pull-to-refresh starts it
                // again.
                handler.removeCallbacks(updateDataTask);
                getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);
            } else if (list.size() == 0) {
                // An empty result only counts as "no data" when nothing is shown yet. In that case
                // polling stops. With events already listed it just means no new minutes, and
                // nothing changes.
                if (wallList.size() == 0) {
                    // -2 marks the "no data" row
                    wallList.add(new MinByMinVO(-2));
                    wallAdapter.notifyDataSetChanged();
                    handler.removeCallbacks(updateDataTask);
                }
            } else {
                // The "no data" row gives way to the first events.
                if (wallList.size() == 1 && wallList.get(0)._id == -2)
                    wallList.clear();
                // Inserting each item at index i puts the batch at the head in the feed's own
                // order. For example, [47, 46] added to [45, 44] gives [47, 46, 45, 44].
                for (int i = 0; i < list.size(); i++) {
                    wallList.add(i, list.get(i));
                }
                wallAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loReload) {
            // Reload fetches at once and restarts the timer, so the next fetch happens after INTERV.
            handler.removeCallbacks(updateDataTask);
            handler.postDelayed(updateDataTask, INTERV);
            updateData();
        }
    }

    /**
     * Implemented by the host activity to receive the latest TeamScore after each successful
     * fetch.
     */
    public interface DataListener {
        void onDataChanged(TeamScore score);
    }

}
