/*
 * Shows one day's matches grouped by tournament, and lets the user pick another day. When the
 * activity is created, the fragment finds its views, takes today's date, stores day, month and
 * year in fields, and starts a CalendarFeedTask. The task hands its map back through
 * processFeedResult, which rebuilds the match list. Tapping the date opens a DatePickerFragment
 * seeded from the stored fields, and ondate stores the chosen day and reloads. At most one task is
 * left running: a running one is cancelled before a new one starts and when the fragment pauses. A
 * connectivity receiver is registered only while the fragment is resumed, and its callback does
 * nothing.
 */
package galreTix.Main.calendar;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import galreTix.Main.App;
import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.calendar.feed.CalendarFeedListener;
import galreTix.Main.calendar.feed.CalendarFeedTask;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.DateFormatter;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;

public class CalendarFragment extends Fragment implements View.OnClickListener, CalendarFeedListener, ConnectionReceiver.ConnectionReceiverListener {
    private CalendarFeedTask feedTask;
    private LayoutInflater inflater;
    private IntentFilter intentFilter;
    private ConnectionReceiver connectionReceiver;
    /**
     * mmonth is zero-based, as DatePickerDialog uses it, while mday and myear are taken as they
     * are. All three seed the picker and are overwritten by each picked date.
     */
    int mmonth, mday, myear;
    TextView tvDate;
    private LinearLayout loList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that processFeedResult can inflate row layouts later, after the task returns.
        this.inflater = inflater;
        // The receiver and filter are only built here. onResume registers them and onPause
        // unregisters them.
        connectionReceiver = new ConnectionReceiver();
        connectionReceiver.setConnectionReceiverListener(this);
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initWall must come first because it fills tvDate and loList, which the date load and the
        // feed result use.
        initWall();
        try {
            getDataAfterFormattingDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }

    private void initWall() {
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        getView().findViewById(R.id.loReload).setOnClickListener(this);
        tvDate = (TextView) getView().findViewById(R.id.tvDate);
        tvDate.setTypeface(Font.medium);
        tvDate.setOnClickListener(this);
        loList = (LinearLayout) getView().findViewById(R.id.loMatches);
        loList.setGravity(Gravity.CENTER);
    }

    /**
     * Formats today as yyyy-MM-dd and splits it on dashes. Month 03 becomes mmonth 2 to match the
     * picker's zero-based month. The unsplit string goes to loadMatches.
     */
    private void getDataAfterFormattingDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = dateFormat.format(new Date());
        String[] date = currentDate.split("-");
        mday = Integer.valueOf(date[2]);
        mmonth = Integer.valueOf(date[1]) - 1;
        myear = Integer.valueOf(date[0]);
        String dayDate = DateFormatter.format(currentDate, "yyyy-MM-dd");
        tvDate.setText(dayDate);
        loadMatches(currentDate);
    }

    private void loadMatches(String currentDate) {
        // cancel(true) makes AsyncTask skip onPostExecute, so a slower earlier request cannot
        // overwrite the list for a newer date.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);
        }

        // the feed expects the date as month-day-year
        String[] dateParts = currentDate.split("-");
        // Moves the year to the end. A value of Y-3-7 becomes 3-7-Y; the parts are not zero-padded
        // here.
        String yearOrder = dateParts[1] + "-" + dateParts[2] + "-" + dateParts[0];

        feedTask = new CalendarFeedTask(this, String.format("http://feeds.sportsnews.example/Android/MatchesList.aspx?date=%s", yearOrder), "matchesList");
        feedTask.execute();
        // The spinner stays up until processFeedResult hides it.
        getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loReload).setVisibility(View.GONE);
        AnalyticsManager.track("Calendar");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/matches");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            App.getContext().unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling here keeps a result from arriving while the fragment is paused. A cancelled
        // task never calls processFeedResult.
        if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            feedTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getContext().registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // The checks are tried in order. Match rows carry a MatchVO tag and tournament headers a
        // TourVO tag, and the date view is recognised by its id.
        if (v.getId() == R.id.loReload) {
            loadMatches("");
        } else if (v.getTag() instanceof MatchVO) {
            MatchVO match = (MatchVO) v.getTag();
            MainActivity.instance.gotoMatchDetails(match);
        } else if (v.getTag() instanceof TourVO) {
            TourVO tour = (TourVO) v.getTag();
            MainActivity.instance.gotoTour(tour);
        } else if (v.getId() == R.id.tvDate) {
            showDatePicker();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void processFeedResult(HashMap<TourVO, ArrayList<MatchVO>> items, String feedId) {
        // The task may finish after the fragment has been detached. Without this guard, getView,
        // getActivity and inflation would fail.
        if (getActivity() == null || !isAdded() || getView() == null) {
            return;
        }

        if (getView() != null && getView().findViewById(R.id.pbLoading) != null) {
            getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
        }
        // Clears rows from an earlier load so that reloads do not pile up.
        loList.removeAllViews();
        boolean noMatches = true;
        if (items != null && items.entrySet() != null) {
            for (Map.Entry<TourVO, ArrayList<MatchVO>> entry : items.entrySet()) {
                TourVO group = entry.getKey();
                ArrayList<MatchVO> matches = entry.getValue();

                // items is non-empty inside this loop, so any tournament entry, even one with no
                // matches, switches off the empty-state row.
                if (items.size() > 0) {
                    noMatches = false;
                } else {
                    noMatches = true;
                }
                // The header row is tagged with its TourVO so that onClick opens that tournament.
                View cell = inflater.inflate(R.layout.row_matches_group_title, null);
                TextView tvGroupTitle = (TextView) cell.findViewById(R.id.tourName);
                tvGroupTitle.setText(group.tourName);
                tvGroupTitle.setTypeface(Font.medium);
                cell.setTag(group);
                cell.setOnClickListener(this);
                loList.addView(cell);
                cell = inflater.inflate(R.layout.lo_matches_group, null);
                loList.addView(cell);
                // This local loList hides the field. Match rows go into the group's inner layout,
                // while the ad and empty row below use the outer field.
                LinearLayout loList = (LinearLayout) cell.findViewById(R.id.lo);
                for (int i = 0; i < matches.size(); i++) {
                    MatchVO match = matches.get(i);
                    cell = inflater.inflate(R.layout.row_match, null);
                    TextView tvClub1 = (TextView) cell.findViewById(R.id.team1Name);
                    TextView tvClub2 = (TextView) cell.findViewById(R.id.team2Name);
                    TextView tvScore = (TextView) cell.findViewById(R.id.score);
                    ImageView ivLogo1 = (ImageView) cell.findViewById(R.id.team1Logo);
                    ImageView ivLogo2 = (ImageView) cell.findViewById(R.id.team2Logo);
                    TextView tvTime = (TextView) cell.findViewById(R.id.time);
                    TextView tvLive = (TextView) cell.findViewById(R.id.live);
                    TextView tvPenalty = (TextView) cell.findViewById(R.id.penalty);
                    tvClub1.setText(match.team1);
                    tvClub2.setText(match.team2);
                    tvClub1.setTypeface(Font.medium);
                    tvClub2.setTypeface(Font.medium);
                    tvLive.setTypeface(Font.medium);
                    // The score is shown as team2 then team1. Forcing left-to-right keeps that
                    // order in a right-to-left layout.
                    tvScore.setText(match.team2Score + " : " + match.team1Score);
                    tvScore.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    Date now = new Date();
                    try {
                        // match.date must look like yyyy-MM-dd HH:mm:ss. The time shown is the
                        // first five characters of the part after the space, so 18:30:00 shows as
                        // 18:30. If parsing fails, the row keeps its default time text and gets no
                        // tag or click listener.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date startDate = sdf.parse(match.date);
                        String[] dateAndTime = match.date.split(" ");
                        tvTime.setText(dateAndTime[1].substring(0, 5));
                        // A match that has not started yet is disabled and not clickable. A
                        // started one is tagged so that onClick can open its details.
                        if (startDate.after(now)) {
                            cell.setEnabled(false);
                            cell.setOnClickListener(null);
                        } else {
                            cell.setTag(match);
                            cell.setOnClickListener(this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A live match shows the live label instead of its start time; otherwise the
                    // label is hidden.
                    if (match.isLive) {
                        tvTime.setVisibility(View.GONE);
                    } else {
                        tvLive.setVisibility(View.GONE);
                    }
                    if (match.isPenalty) {
                        // Penalties, like the score, are shown team2 first.
                        tvPenalty.setText("(" + match.team2Penalty + " - " + match.team1Penalty + ")");
                    } else {
                        tvPenalty.setVisibility(View.GONE);
                    }

                    ImageLoader.getInstance().displayImage(match.team1Logo, ivLogo1);
                    ImageLoader.getInstance().displayImage(match.team2Logo, ivLogo2);

                    loList.addView(cell);
                    // Adds a 2-pixel divider between rows but not after the last one, so three
                    // matches get two dividers.
                    if (i < matches.size() - 1) {
                        View viewLine = new View(getActivity());
                        viewLine.setBackgroundColor(0xffeeeeee);
                        loList.addView(viewLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                    }
                }
            }
        }

        // The ad goes at the end of the outer list when at least one tournament came back. A null
        // or empty result shows the single empty row instead.
        if (!noMatches) {
            AdManager.insertAd(loList, "/00000000/AD_UNIT_ID_PLACEHOLDER");
        } else {
            View cell = inflater.inflate(R.layout.row_empty, null);
            TextView tvTitle = (TextView) cell.findViewById(R.id.title);
            tvTitle.setText("لا توجد مباريات");
            loList.addView(cell);
        }
    }

    /**
     * Seeds the picker with the last stored date, which is today until a date is picked.
     */
    private void showDatePicker() {
        try {
            DatePickerFragment date = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putInt("year", myear);
            args.putInt("month", mmonth);
            args.putInt("day", mday);
            date.setArguments(args);

            date.setCallBack(ondate);

            date.show(getFragmentManager(), "Date Picker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The old rows are cleared at once, so they do not show under the new date while it
            // loads.
            loList.removeAllViews();
            mday = day;
            mmonth = month;
            myear = year;

            // month + 1 turns the zero-based picker month back into a calendar month. Nothing is
            // zero-padded, so the seventh of month index 2 builds Y-3-7.
            String currentDate = (year) + "-" + (month + 1) + "-" + (day);
            loadMatches(currentDate);

            tvDate.setText(DateFormatter.format(currentDate, "yyyy-MM-dd"));
        }
    };
}
