/*
 * Builds the pager's pages as new VideosFragment instances, each given a "pageIndex" argument of
 * 1, 2 or 6 for positions 0, 1 and 2. These are the same feed ids YallaTVFragment uses for its
 * tabs. The page count and the titles both come from Constants.YALLATV_TITLES.
 */
package galreTix.Main.news.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import galreTix.Main.Constants;
import galreTix.Main.videos.VideosFragment;

public class YallaTVPagerAdapter extends FragmentStatePagerAdapter {

	public YallaTVPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		VideosFragment videosFragment;
		Bundle bundle = new Bundle();
		switch (position) {
		case 0:
			bundle.putInt("pageIndex", 1);
			break;
		case 1:
			bundle.putInt("pageIndex", 2);
			break;
		case 2:
			bundle.putInt("pageIndex", 6);
			break;
		// Positions past 2 get an empty Bundle, so that fragment receives no pageIndex.
		default:
			break;
		}

		videosFragment = new VideosFragment();
		videosFragment.setArguments(bundle);
		return videosFragment;
	}

	@Override
	public int getCount() {
		return Constants.YALLATV_TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return Constants.YALLATV_TITLES[position];
	}

}
