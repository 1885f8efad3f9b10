/*
 * Creates one NewsDetailsPageFragment per post id in the list it is given, passing the id under
 * the "postId" key that the fragment reads in onActivityCreated. It also records the fragment the
 * pager makes primary in currentFragment, so callers can reach the visible page.
 */
package galreTix.Main.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NewsDetailsPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Integer> data;
	public NewsDetailsPageFragment currentFragment;

	public NewsDetailsPagerAdapter(FragmentManager fm, ArrayList<Integer> pages) {
		super(fm);
		data = pages;
	}

	@Override
	public Fragment getItem(int position) {
		NewsDetailsPageFragment fragment = new NewsDetailsPageFragment();
		Bundle args = new Bundle();
		args.putInt("postId", data.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Set before calling super, so currentFragment follows every change of the primary page.
		if (currentFragment != object) {
			currentFragment = ((NewsDetailsPageFragment) object);
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

}
