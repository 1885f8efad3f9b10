/*
 * Shows one tour's tabbed pages by reading a TourVO from the "tourVO" intent extra and handing its
 * tourId to a TourPagerAdapter bound to the ViewPager and TabLayout. The action bar shows the tour
 * name with an up button, and each page change recolours the tab titles.
 */
package galreTix.Main.pager;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import galreTix.Main.BaseActivity;
import galreTix.Main.R;
import galreTix.Main.tours.vo.TourVO;

public class TourPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TourPagerAdapter pagerAdapter;
    private ViewPager pager;
    public TourVO tourVO;


    LinearLayout tabsLayout;
    TabLayout tabs;

    @Override
    public void onCreate(Bundle savedActivityState) {
        super.onCreate(savedActivityState);

        forceRTLIfSupported();

        setContentView(R.layout.fragment_tour_pager);

        initInterstitialAd(this);

        if (getIntent().getExtras() != null) {
            tourVO = getIntent().getExtras().getParcelable("tourVO");
        }

        // Without the parcel there is nothing to show, so the activity finishes and returns before
        // it touches actionBar or builds the pager.
        if (tourVO == null) {
            finish();
            return;
        }

        actionBar.setTitle(tourVO.tourName);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The adapter copies tourId into the arguments of every page it creates, so each page
        // carries the tour's id.
        pagerAdapter = new TourPagerAdapter(getSupportFragmentManager(), tourVO.tourId);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        // Ten pages on each side is more than the adapter's six cases, so pages are kept once
        // created instead of being destroyed.
        pager.setOffscreenPageLimit(10);
        pager.setAdapter(pagerAdapter);

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);

        if (findViewById(R.id.sponserContainer) != null) {
            findViewById(R.id.sponserContainer).setClickable(true);
            findViewById(R.id.sponserContainer).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoSponser();
                }
            });
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        handleTabsTextColor(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the sponsor container whenever the options menu is built; returning true lets the
        // menu be displayed.
        findViewById(R.id.sponserContainer).setVisibility(View.GONE);
        return true;
    }

    /**
     * Works like the recolouring in MainPagerFragment: the TabLayout's first child is cached as
     * the tab strip, the selected index gets yk_color and the others get tab_title_color, and any
     * exception is only printed.
     */
    private void handleTabsTextColor(int position) {
        try {


            if (tabs != null && tabsLayout == null) {
                tabsLayout = (LinearLayout) tabs.getChildAt(0);

            }
            if (tabsLayout != null) {

                for (int i = 0; i < tabsLayout.getChildCount(); i++) {
                    TextView tv = (TextView) tabsLayout.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(getResources().getColor(R.color.yk_color));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.tab_title_color));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
