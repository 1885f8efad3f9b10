/*
 * Shows the activity's interstitial ad the first time this fragment is both resumed and visible to
 * the user, and inflates its layout, taking pageIndex from the arguments when present.
 */
package galreTix.Main.videos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galreTix.Main.BaseActivity;
import galreTix.Main.R;

public class VideosFragment extends Fragment {

	/**
	 * Read by the VideosFragmentMobile in this fragment's layout in its onActivityCreated; set from
	 * the "pageIndex" argument in onCreateView.
	 */
	public int pageIndex = -1;
	/**
	 * Set after the first interstitial request, so each instance asks BaseActivity for it at most
	 * once.
	 */
	private boolean isAdShown = false;

	public VideosFragment() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The hint can turn true after the fragment has already resumed, so onResume is run again
		// to let the ad check happen.
		if (isVisibleToUser && isResumed()) {
			onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!getUserVisibleHint()) {
			return;
		}

		if (!isAdShown) {
			((BaseActivity) getActivity()).initInterstitialAd(getActivity());
			isAdShown = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video_tab_mobile, container, false);

		Bundle args = getArguments();
		if (args != null) {

			if (args.containsKey("pageIndex")) {
				pageIndex = args.getInt("pageIndex");
			}
		}

		return rootView;
	}
}
