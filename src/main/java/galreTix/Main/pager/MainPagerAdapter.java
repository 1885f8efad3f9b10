/*
 * Supplies the nine fragments of the main screen pager by position, creating a fresh instance on
 * each getItem call, while the page count and tab titles both come from
 * Constants.MAIN_CATS_TITLES. The switch order and that array's order must agree, or a tab's title
 * will label another section's fragment.
 */
package galreTix.Main.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import galreTix.Main.Constants;
import galreTix.Main.albums.AlbumsFragment;
import galreTix.Main.calendar.CalendarFragment;
import galreTix.Main.matches.MatchesFragment;
import galreTix.Main.news.NewsListFragmentMobileRev;
import galreTix.Main.news.other.MoboMarketFragment;
import galreTix.Main.news.other.YallaTVFragment;
import galreTix.Main.other_sports.OtherSportsFragment;
import galreTix.Main.tours.ToursFragment;
import galreTix.Main.videos.VideosFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 8 falls through to default and returns null, so the title
        // array must not hold more than nine entries.
        Fragment fragment = null;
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
                fragment = new ToursFragment();
                break;
            }

            case 3: {
                fragment = new VideosFragment();

                break;
            }

            case 4: {
                fragment = new AlbumsFragment();
                break;
            }

            case 5: {
                fragment = new OtherSportsFragment();
                break;
            }

            case 6: {
                fragment = new CalendarFragment();
                break;
            }

            case 7: {
                fragment = new YallaTVFragment();
                break;
            }

            case 8: {
                fragment = new MoboMarketFragment();
                break;
            }

            default: {
                break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // This count decides how many tabs TabLayout builds and which positions getItem is asked
        // for.
        return Constants.MAIN_CATS_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Constants.MAIN_CATS_TITLES[position];
    }
}
