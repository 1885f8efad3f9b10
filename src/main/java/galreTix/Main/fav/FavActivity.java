/*
 * Shows the user's favourite tours as one titled group of rows. The tours are stored as a Gson
 * JSON array of TourVO under the "favTours" key in the default shared preferences. onCreate runs
 * initList before loadContent because loadContent fills the loList view that initList looks up.
 * Each row stores its TourVO on the name view and its tourId on the delete button. onClick tells
 * the two apart by view type: a delete rewrites the stored array and rebuilds the whole list, and
 * a name click opens the tour through MainActivity.
 */
package galreTix.Main.fav;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import galreTix.Main.BaseActivity;
import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.pager.MainPagerAdapter;
import galreTix.Main.pager.MainPagerFragment;
import galreTix.Main.tours.ToursFragment;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;

public class FavActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar actionBar;
    private SharedPreferences sharedPref;
    private Gson gson;
    /**
     * Set in onCreateOptionsMenu, so it stays null until the options menu has been created.
     */
    public Menu menu;
    public String shareUrl = "";

    /** Activity instantiating: */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.fragment_fav);
        initActionBar();

        gson = new Gson();
        // Kept for onClick, which reads and rewrites the favourites array through it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        initList();
        loadContent();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is a fixed Arabic string, not a resource.
        actionBar.setTitle("المفضلات");
        try {
            // Finds the platform's own title view by its internal id name. If it is absent,
            // getIdentifier gives 0, findViewById gives null and setTypeface throws; the empty
            // catch then keeps the default font.
            int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView actionBarTitleView = (TextView) findViewById(actionBarTitleId);
            actionBarTitleView.setTypeface(Font.medium);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged in onStart rather than onCreate, so each return to this screen is counted again.
        AnalyticsManager.track("FAV");
        EffectiveMeasureManager.logEffectiveMeasure(getApplicationContext(), "Fav");
    }

    private void initList() {
        loList = (LinearLayout) findViewById(R.id.loList);
    }

    private LinearLayout loList;

    private void loadContent() {
        // Load tours:
        Type type = new TypeToken<ArrayList<TourVO>>() {}.getType();
        // A missing key falls back to "[]", so with no favourites the list is empty and only the
        // group title is shown.
        ArrayList<TourVO> list = new Gson().fromJson(
                PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).getString("favTours", "[]"),
                type);

        // Generate the list:
        loList.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Group title:
        View titleView = inflater.inflate(R.layout.row_matches_group_title, null);
        TextView tourName = (TextView) titleView.findViewById(R.id.tourName);
        tourName.setText("البطولات المفضلة");
        tourName.setTypeface(Font.medium);
        loList.addView(titleView);

        // Group layout:
        View groupView = inflater.inflate(R.layout.lo_matches_group, null);
        loList.addView(groupView);
        LinearLayout lo = (LinearLayout) groupView.findViewById(R.id.lo);

        for (int i = 0; i < list.size(); i++) {
            TourVO item = list.get(i);

            View row = inflater.inflate(R.layout.row_fav, null);
            TextView name = (TextView) row.findViewById(R.id.name);
            name.setText(item.tourName);
            name.setTypeface(Font.light);
            // The whole TourVO rides on the name as its tag, so a click can hand it to gotoTour
            // without another lookup.
            name.setTag(item);
            name.setOnClickListener(this);
            // The delete button carries only the id; onClick finds the stored entry by it.
            row.findViewById(R.id.btnDelete).setTag(item.tourId);
            row.findViewById(R.id.btnDelete).setOnClickListener(this);
            lo.addView(row);

            // Add divider:
            if (i < list.size() - 1) {
                View divider = new View(FavActivity.this);
                divider.setBackgroundColor(0xffeeeeee);
                // The height of 2 is in pixels, since LayoutParams takes raw pixel sizes.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        2);
                lo.addView(divider, lp);
            }
        }
    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    @Override
    public void onClick(View v) {
        // The delete button is tested first. Any other TextView, which here means a row's name,
        // falls to the second branch.
        if (v instanceof ImageButton) {
            // Delete fav...

            // Get clicked item tour id:
            int tourId = (Integer) v.getTag();

            // Delete...
            String favList = sharedPref.getString("favTours", "[]");
            Type type = new TypeToken<ArrayList<TourVO>>() {
            }.getType();
            ArrayList<TourVO> list = gson.fromJson(favList, type);
            // Removes only the first entry whose tourId matches. The break right after the removal
            // stops the loop before the iterator moves on past the changed list.
            for (TourVO vo : list) {
                if (vo.tourId == tourId) {
                    // Found it, remove it:
                    list.remove(vo);

                    // Save:
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("favTours", gson.toJson(list));
                    // commit writes synchronously, so the loadContent call below re-reads the
                    // already shortened array.
                    editor.commit();

                    // Looks for a pager fragment in this activity's fragment container. If one is
                    // found, the page at index 2 of its adapter is taken as a ToursFragment and
                    // its list view is only logged.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                    if (fragment != null && fragment instanceof MainPagerFragment) {
                        MainPagerAdapter adapter = (MainPagerAdapter) ((MainPagerFragment) fragment).pager
                                .getAdapter();
                        ToursFragment toursFragment = (ToursFragment) adapter.getItem(2);
                        if (toursFragment != null) {
                            Log.d("lol", "FavFragment.onClick(), lv=" + toursFragment.lvWall);
                        }
                    }
                    break;
                }
            }

            // Reload list:
            loadContent();

        } else if (v instanceof TextView) {
            // Clicked on a tour

            MainActivity.instance.gotoTour((TourVO) v.getTag());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home arrow acts like the back button.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
