/*
 * Supplies the three match detail pages and their Arabic tab titles: minute by minute at 0, lineup
 * at 1 and match actions at 2. Each new fragment gets the same MatchVO under the "matchVO"
 * argument key, where MatchActionsFragment reads it back.
 */
package galreTix.Main.matches;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import galreTix.Main.matches.vo.MatchVO;

public class MatchDetailsPagerAdapter extends FragmentPagerAdapter {

    private MatchVO matchVO;

    public MatchDetailsPagerAdapter(FragmentManager fm, MatchVO vo) {
        super(fm);
        matchVO = vo;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // A position outside 0 to 2 leaves fragment null, and null is returned.
        switch (position) {
        case 0:
            // Minute by minute:
            fragment = new MatchMinByMinFragment();
            break;

        case 1:
            // Lineup:
            fragment = new MatchLineupFragment();
            break;

        case 2:
            // Match actions:
            fragment = new MatchActionsFragment();
            break;
        }

        if (fragment != null) {
            // Pass data
            Bundle args = new Bundle();
            args.putParcelable("matchVO", matchVO);
            
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = "";

        if (position == 0) {
            title = "دقيقة بدقيقة";
        } else if (position == 1) {
            title = "التشكيل";
        } else if (position == 2) {
            title = "تفاصيل المباراة";
        }

        return title;
    }
}
