/*
 * Shared base for the app's activities. It styles the action bar and its font, hides the share and
 * favorites menu items, handles back navigation through the fragment back stack, toggles a loading
 * or error view, and loads and shows an interstitial ad. shareUrl is the text the share item
 * sends, and menu keeps the inflated menu so its hidden items can be changed later. The
 * interstitial flow shares mInterstitialAd and isAdShown between the ad listener and a delayed
 * check.
 */
package galreTix.Main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import galreTix.Main.fav.FavActivity;
import galreTix.Main.pager.MainPagerAdapter;
import galreTix.Main.pager.MainPagerFragment;
import galreTix.Main.tours.ToursFragment;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

public class BaseActivity extends AppCompatActivity {

	protected ActionBar actionBar;
	public Menu menu;
	/**
	 * Text put in the share intent. It starts empty.
	 */
	public String shareUrl = "";
	InterstitialAd mInterstitialAd;
	/**
	 * Set by whichever path shows the ad first. Nothing in this class resets it, so the listener
	 * shows an ad only on the first load for this instance.
	 */
	boolean isAdShown = false;
	public String intersitialCodeGoogle = "ca-app-pub-3940256099942544/1033173712";
	public String intersitialCodeLife = Constants.AD_INTERSITIAL;
	public String intersitialCodeTest = "";
	/**
	 * Used by the one-argument initInterstitialAd. It is copied from intersitialCodeLife when the
	 * instance is created, so later changes to intersitialCodeLife don't reach it.
	 */
	public String intersitialCodeDefault = intersitialCodeLife;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Font.init(this);
        actionBar = getSupportActionBar();
        // The theme must supply a support action bar, because actionBar is used here and in the
        // home and back handlers without a null check.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

        try {
	        // Looks up the platform's own action bar title view by name to apply the medium font.
	        // If that id is absent, getIdentifier gives 0, no view is found, and the catch keeps
	        // the default typeface.
	        int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
	        TextView actionBarTitle = (TextView) findViewById(actionBarTitleId);
	        actionBarTitle.setTypeface(Font.medium);

		}catch(Exception e){
		}

    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lays out the whole window right to left. On older versions the call is skipped
			// because setLayoutDirection doesn't exist there.
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

	public void changeAppBarFon() {
	}

	public void gotoFav() {
		Intent intent = new Intent(this, FavActivity.class);
		startActivity(intent);
	}

	/**
	 * popBackStack only queues a pop, so the count read each pass stays the same during the loop
	 * and one pop is queued per entry.
	 */
	void emptyBackstack() {
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);

		MenuItem item = menu.findItem(R.id.action_share);
		// Both the share and favorites items start hidden, and other code must use the stored menu
		// to show them.
		item.setVisible(false);
		item = menu.findItem(R.id.action_fav);
		item.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Home goes back the same way as the back button, then restores the main screen's
			// title and hides the up arrow.
			case android.R.id.home:
				onBackPressed();
				actionBar.setTitle("الرئيسية");
				actionBar.setDisplayHomeAsUpEnabled(false);
				return true;
			case R.id.action_fav:
				gotoFav();
				return true;
			case R.id.action_share:
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
				// The chooser asks for a target app each time and sends shareUrl as plain text.
				startActivity(Intent.createChooser(sharingIntent, "شارك بواسطة"));

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void gotoSponser() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pubads.g.doubleclick.net/gampad/clk?id=4718593149&iu=/96551095/clicks_tracking"));
		startActivity(Intent.createChooser(browserIntent, "فتح بواسطة"));
	}

	@Override
	public void onBackPressed() {

		try {
			// With one entry left, the activity finishes instead of popping that last entry.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				finish();
			} else {
				super.onBackPressed();
				// After the pop, the fragment now in fragmentContainer decides whether the bar
				// returns to its main-screen state.
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

				if (fragment != null && fragment instanceof MainPagerFragment) {
					actionBar.setTitle("الرئيسية");
					actionBar.setDisplayHomeAsUpEnabled(false);
					MainPagerFragment mainFragment = (MainPagerFragment) fragment;
					MainPagerAdapter adapter = (MainPagerAdapter) mainFragment.pager.getAdapter();
					// Page 2 of the main pager is cast to ToursFragment. The loop below only logs
					// its list rows and changes nothing.
					ToursFragment item = (ToursFragment) adapter.getItem(2);
					if (item != null) {
						ListView lvWall = item.lvWall;
						Log.d("lol", "MainActivity.onBackPressed(), lv=" + lvWall);
						if (lvWall != null) {
							for (int i = 0; i < lvWall.getChildCount(); i++) {
								Log.d("lol", "==============================>" + lvWall.getChildAt(i));
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in back handling is recorded in Crashlytics under this activity's class
			// name instead of ending the app.
			Crashlytics.setString(getClass().getName(), e.getMessage());
		}
	}

	/**
	 * When isLoadingViewShown is false the whole view is hidden. Otherwise isLoading picks between
	 * the spinner with the loading text and the failure text, which is failedMsg unless
	 * Utilities.isNullString rejects it, and then the default failed string.
	 */
	public void showCustomLoadingView(final View fatherView, boolean isLoadingViewShown, boolean isLoading, String failedMsg) {

		if (fatherView == null)
			return;

		View progressBar = fatherView.findViewById(R.id.progressBar_loadingBar);
		TextView tvMsg = (TextView) fatherView.findViewById(R.id.textView_loadingText);

		if (!isLoadingViewShown) {
			fatherView.setVisibility(View.GONE);
		} else if (isLoadingViewShown) {
			fatherView.setVisibility(View.VISIBLE);

			if (!isLoading) {
				progressBar.setVisibility(View.GONE);

				if (!Utilities.isNullString(failedMsg)) { // custom error msg
					tvMsg.setText(failedMsg);
				} else {
					tvMsg.setText(getResources().getString(R.string.failed));
				}
			} else {
				tvMsg.setText(getResources().getString(R.string.loading));
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	public void initInterstitialAd(Context context) {
		initInterstitialAd(context, intersitialCodeDefault);
	}

	public void initInterstitialAd(Context context, String intersitialCode) {

		try {
			Logger.instance().v("mInterstitialAd", "..initInterstitialAd..");
			// A load still in progress is left alone, so repeated calls don't start overlapping
			// requests.
			if (mInterstitialAd != null)
				if (mInterstitialAd.isLoading()) {
					return;
				}

			// A null context falls back to this activity.
			mInterstitialAd = new InterstitialAd(context == null? this : context);
			mInterstitialAd.setAdUnitId(intersitialCode);

			AdRequest adRequest = new AdRequest.Builder()
					.build();

			mInterstitialAd.loadAd(adRequest);
			// 5000 ms after the request, shows the ad and sets isAdShown if it has loaded by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
						isAdShown = true;
					} else {
						Logger.instance().v("mInterstitialAd", "The interstitial wasn't loaded yet.");
					}
				}
			}, 5000);

			// The listener is attached after loadAd. onAdLoaded shows the ad at once unless
			// isAdShown is already set.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Logger.instance().v("mInterstitialAd", "Event- onAdLoaded");
					if (!isAdShown) {
						mInterstitialAd.show();
						isAdShown = true;
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Logger.instance().v("mInterstitialAd", "Event- onAdFailedToLoad " + errorCode);
					switch (errorCode) {
						default:
							break;
					}
				}

				@Override
				public void onAdOpened() {
					Logger.instance().v("mInterstitialAd", "Event- onAdOpened");
				}

				@Override
				public void onAdLeftApplication() {
					Logger.instance().v("mInterstitialAd", "Event- onAdLeftApplication");
				}

				@Override
				public void onAdClosed() {
					Logger.instance().v("mInterstitialAd", "Event- onAdClosed");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
