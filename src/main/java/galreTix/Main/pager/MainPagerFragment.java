/*
 * Hosts the main section pager: a MainPagerAdapter is bound to a ViewPager and TabLayout, the
 * pager opens on the page given to the constructor, and a banner in lo_MainAd changes its ad unit
 * with the selected page. Each selection flows through onPageSelected into loadAd, which only
 * works once onCreateView has found lo. When the layout has a sponsor strip, its clicks go to the
 * hosting BaseActivity.
 */
package galreTix.Main.pager;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import galreTix.Main.BaseActivity;
import galreTix.Main.Constants;
import galreTix.Main.R;
import galreTix.Main.util.AdManager;

public class MainPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Index of the first page shown; only the one-argument constructor sets it, so the no-argument
     * path starts on page 0.
     */
    private int page = 0;
    LinearLayout tabsLayout;
    public ViewPager pager;
    public MainPagerAdapter pagerAdapter;
    private int lastSelectedPosition = 0;

    TabLayout tabs;


    LinearLayout lo;
    /**
     * Debug switch for the ad listener: while it is false, every callback below stays silent,
     * including the failure messages.
     */
    boolean displayToast = false;

    public MainPagerFragment() {

    }

    public MainPagerFragment(int page) {
        this.page = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedActivityState) {
        View v = inflater.inflate(R.layout.fragment_pager, container, false);

        // Uses the activity's fragment manager and not getChildFragmentManager, so the page
        // fragments are registered with the activity.
        pagerAdapter = new MainPagerAdapter(getActivity().getSupportFragmentManager());
        pager = (ViewPager) v.findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        // With ten pages kept on each side of the current one, every page the adapter defines
        // stays alive once created and is not torn down when swiped away.
        pager.setOffscreenPageLimit(10);
        pager.setAdapter(pagerAdapter);


        lo = (LinearLayout) v.findViewById(R.id.lo_MainAd);
        // Must follow the lo lookup because loadAd does nothing while lo is null; starting on page
        // 0 uses the news unit, and any other start uses the fallback unit.
        loadAd(page == 0 ? Constants.AD_NEWS_LB_ID : null);

        // Must come after setAdapter, since ViewPager ignores setCurrentItem while it has no
        // adapter.
        pager.setCurrentItem(page);
        lastSelectedPosition = page;

        tabs = (TabLayout) v.findViewById(R.id.tabs);

        // A failure while binding the tabs is only printed, so the view is still returned, just
        // without working tabs.
        try {
            tabs.setupWithViewPager(pager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout may lack the sponsor container; when it is present, a click casts
        // getActivity() to BaseActivity, so this fragment must live inside one.
        if (v.findViewById(R.id.sponserContainer) != null) {
            v.findViewById(R.id.sponserContainer).setClickable(true);
            v.findViewById(R.id.sponserContainer).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).gotoSponser();
                }
            });
        }

        return v;
    }

    /**
     * Requests a 320 by 50 banner into lo through AdManager with a listener that only reports
     * events as toasts; a call made before onCreateView is skipped.
     */
    public void loadAd(String adCode) {

        if (lo != null) {

            // Falls back to the run-of-site banner unit when no specific unit is given
            AdManager.insertAd(lo, 320, 50, adCode == null ? "/YOUR_NETWORK_CODE/YOUR_ROS_AD_UNIT" : adCode, new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (displayToast) {
                        Toast.makeText(getActivity(), "ad Closed", Toast.LENGTH_SHORT).show();
                    }
                }

                // Maps four AdRequest error codes to message text; any other code leaves the text
                // empty and shows nothing.
                @Override
                public void onAdFailedToLoad(int code) {
                    super.onAdFailedToLoad(code);

                    String errorDisplayed = "";

                    switch (code) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                            errorDisplayed = "ad ERROR_CODE_INTERNAL_ERROR";

                            if (displayToast) {
                                Toast.makeText(getActivity(), errorDisplayed, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                            errorDisplayed = "ad ERROR_CODE_INVALID_REQUEST";

                            if (displayToast) {
                                Toast.makeText(getActivity(), errorDisplayed, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                            errorDisplayed = "ad ERROR_CODE_NO_FILL";

                            if (displayToast) {
                                Toast.makeText(getActivity(), errorDisplayed, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        case AdRequest.ERROR_CODE_NO_FILL: {
                            errorDisplayed = "ad ERROR_CODE_NO_FILL";

                            if (displayToast) {
                                Toast.makeText(getActivity(), errorDisplayed, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (displayToast) {
                        Toast.makeText(getActivity(), "ad LeftApplication", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (displayToast) {
                        Toast.makeText(getActivity(), "ad Opened", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (displayToast) {
                        Toast.makeText(getActivity(), "Ad Loaded", Toast.LENGTH_SHORT).show();
                    }
                }

            }, true);
        }


    }

    @Override
    public void onPageSelected(int position) {

        // Picks the banner unit by page: 0 and 5 share the news unit, 1 and 6 the match-centre
        // unit, and the rest get the run-of-site unit, so selecting position 6 asks loadAd for the
        // match-centre unit.
        if (position == 0 || position == 5) {
            loadAd(Constants.AD_NEWS_LB_ID);
        } else if (position == 1 || position == 6) {
            loadAd("/YOUR_NETWORK_CODE/YOUR_MATCH_CENTER_AD_UNIT");
        } else {
            loadAd(null);
        }

        lastSelectedPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Caches the TabLayout's first child as the tab strip on first use, then colours the tab at
     * position with yk_color and the rest with tab_title_color; any exception, such as a child
     * that is not a TextView, is printed and ignored.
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
