/*
 * Hosts the match details screen. The header shows both teams' logos, names, score and time from
 * the MatchVO in the intent extras, above a tabbed three-page ViewPager fed by
 * MatchDetailsPagerAdapter. Page changes recolour the tab titles, and MatchMinByMinFragment pushes
 * score updates through onDataChanged. shareUrl is public because MatchActionsFragment writes it
 * when it loads, and the share menu item sends it as plain text.
 */
package galreTix.Main.matches;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import galreTix.Main.BaseActivity;
import galreTix.Main.R;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.matches.vo.TeamScore;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

public class MatchDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        MatchMinByMinFragment.DataListener {

    private MatchDetailsPagerAdapter pagerAdapter;
    private ActionBar actionBar;
    private ViewPager pager;
    private MatchVO matchVO;
    public Menu menu;
    public String shareUrl = "";
    /**
     * Filled lazily by handleTabsTextColor with the TabLayout's first child, then reused.
     */
    TabLayout tabs;
    LinearLayout tabsLayout;

    /** Activity instantiating: */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.fragment_match_details);

        initActionBar();

        // The extra is read under the same "matchVO" key that the pager adapter passes on to each
        // page.
        if(getIntent() != null && getIntent().getExtras() != null){
            matchVO = getIntent().getExtras().getParcelable("matchVO");
        }
        
        // Match detail empty?
        if(matchVO == null){
            // finish() only schedules the close, so the rest of onCreate still runs; fillHeader
            // checks for the null itself.
            finish();
        }

        pagerAdapter = new MatchDetailsPagerAdapter(getSupportFragmentManager(), matchVO);

        pager = (ViewPager) findViewById(R.id.pager);
        // There are only three pages, so a limit of 3 keeps each page's fragment alive and its
        // loaded data intact while the user swipes.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);

        tabs = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(pager);
        // Index 2 is the match actions page in MatchDetailsPagerAdapter.
        pager.setCurrentItem(2); // Actions.

        // Header:
        fillHeader();
    }

    private void initActionBar(){
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle("المباريات");        
    	try {
    		// Looks up the platform title view by name; any failure, such as a null view, is
    		// swallowed and the default font stays.
    		int actionBarTitle = getResources().getIdentifier("action_bar_title", "id", "android");
	        TextView actionBarTitleView = (TextView) findViewById(actionBarTitle);
	        actionBarTitleView.setTypeface(Font.medium);    		
    	} catch(Exception e){
    	}
    }
    
	private void fillHeader() {
		if(matchVO == null){
			return;
		}
		
		// team1 logo:
		ImageLoader.getInstance().displayImage(matchVO.team1Logo, (ImageView)findViewById(R.id.team1Logo_right));
		// team2 logo:
		ImageLoader.getInstance().displayImage(matchVO.team2Logo, (ImageView)findViewById(R.id.team2Logo_left));
		
		// team1 name:
		TextView team1Name = (TextView)findViewById(R.id.team1Name_right);
		team1Name.setText(matchVO.team1);
		team1Name.setTypeface(Font.light);
		
		// team2 name:
		TextView team2Name = (TextView)findViewById(R.id.team2Name_left);
		team2Name.setText(matchVO.team2);
		team2Name.setTypeface(Font.light);
		
		// score:
		TextView score = (TextView)findViewById(R.id.score);
		// Shown as team1 then team2, for example "2 : 1".
		score.setText(matchVO.team1Score+" : "+matchVO.team2Score);
		
		// time:
		TextView time = (TextView)findViewById(R.id.time);
		// date must contain a space followed by a time of at least five characters; for a second
		// part of "20:45:00" the header shows "20:45".
		String[] parts = matchVO.date.split(" ");
		time.setText(parts[1].substring(0, 5));
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // BaseActivity inflates the menu with share and fav hidden; this screen shows share:
        this.menu = menu;
        boolean result = super.onCreateOptionsMenu(menu);
        // BaseActivity's onCreateOptionsMenu must run first so the share item exists before it is
        // made visible.
        menu.findItem(R.id.action_share).setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        case R.id.action_share:
            // With an empty shareUrl the tap is still consumed, but nothing is sent.
            if (!Utilities.isNullString(shareUrl)) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(intent, "شارك بواسطة"));
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        // Update the tab color:
    	handleTabsTextColor(position);
    }

    private void handleTabsTextColor(int selectedPosition){
	   	try{
	   		// The TabLayout's first child is taken as the strip that holds the tab views.
	   		if(tabs != null && tabsLayout == null){
	   			tabsLayout = ((LinearLayout)tabs.getChildAt(0));
	   		}
	   		
	   		if(tabsLayout != null){
	   			for (int i=0; i<tabsLayout.getChildCount(); i++) {
	   				// Each tab view is cast to TextView; any exception from the lookups or casts
	   				// is caught and printed, and the colours stay as they were.
	   				TextView tabView = (TextView) tabsLayout.getChildAt(i);
	   				if (i == selectedPosition) {
	   					tabView.setTextColor(getResources().getColor(R.color.yk_color));
	   				} else {
	   					tabView.setTextColor(getResources().getColor(R.color.tab_title_color));
	   				}
	   			}
	   		}
	   	} catch(Exception e){
	   		e.printStackTrace();
	    }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onDataChanged(TeamScore event) {
    	// Skips updates with a null team1Score; team2Score is shown without that check.
    	if(event != null && event.team1Score != null){
    		TextView score = (TextView)findViewById(R.id.score);
    		score.setText(event.team1Score+" : "+event.team2Score);
    	}
    }

}
