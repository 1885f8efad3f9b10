/*
 * Builds the pages of a single tour's pager and gives every fragment it creates a Bundle whose
 * "tourId" entry holds the id passed to the constructor. Page count and titles come from
 * Constants.TOUR_CATS_TITLES, whose order must match the six switch cases.
 */
package galreTix.Main.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import galreTix.Main.Constants;
import galreTix.Main.albums.AlbumsFragmentMobile;
import galreTix.Main.news.NewsListFragmentMobileRev;
import galreTix.Main.tours.matches.MatchesFragment;
import galreTix.Main.tours.scorers.ScorersFragment;
import galreTix.Main.tours.standing.StandingFragment;
import galreTix.Main.videos.VideosFragmentMobile;

public class TourPagerAdapter extends FragmentStatePagerAdapter {
    private int tourId;

    public TourPagerAdapter(FragmentManager fm, int tourId) {
        super(fm);
        this.tourId = tourId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A new Bundle on each call keeps fragments from sharing one arguments object; positions
        // beyond 5 yield null and skip setArguments through the check below.
        Bundle bundle = new Bundle();
        bundle.putInt("tourId", tourId);
        switch (position) {
            case 0: {
                fragment = new NewsListFragmentMobileRev();
                break;
            }

            case 1: {
                fragment = new MatchesFragment();
                break;
            }

            case 2: {
                fragment = new StandingFragment();
                break;
            }

            case 3: {
                fragment = new ScorersFragment();
                break;
            }

            case 4: {
                fragment = new VideosFragmentMobile();
                break;
            }
            case 5: {
                fragment = new AlbumsFragmentMobile();
                break;
            }
            default: {
                break;
            }
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Because the count comes from the titles array, adding a title adds a tab, and that tab
        // also needs a matching case in getItem or it gets a null page.
        return Constants.TOUR_CATS_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Constants.TOUR_CATS_TITLES[position];
    }
}
