/*
 * Builds Google Mobile Ads banner views, converts their density-independent sizes to pixels, and
 * adds them either to a caller's container or to a new LinearLayout that it returns. init must run
 * first, because each insertAd variant reads the shared static context to create the AdView and to
 * get the screen density. Each insertAd variant falls back to a fixed default ad unit id and
 * starts loading at once. It catches any exception and reports only the exception's message
 * through AnalyticsManager. The sized variants clear the container first, so it holds a single ad,
 * while the two-argument variant appends.
 */
package galreTix.Main.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galreTix.Main.Logger;

public class AdManager {

    /**
     * Set only by init; while it is null, each insertAd fails inside its try block.
     */
    private static Context context;

    /**
     * Nothing in this class changes it, so each method below takes its ad path.
     */
    private static boolean isAdEnabled = true;

    public static void init(Context context) {
        AdManager.context = context;
    }

    public static void insertAd(ViewGroup container) {
        // Delegates with a null id, which the next method replaces with the default id.
        insertAd(container, null);
    }

    public static void insertAd(ViewGroup container, String adUnitId) {
        if (isAdEnabled) {
            Logger.instance().v("Load Ad", "ShowCase Ad: " + adUnitId);
            try {
                // Fixed 300x250 size in dp; at density 2.0 the layout params become 600 by 500
                // pixels, and at 1.5 they become 450 by 375.
                AdSize adSize = new AdSize(300, 250);
                float scale = context.getResources().getDisplayMetrics().density;
                int adWidth = Math.round(adSize.getWidth() * scale);
                int adHeight = Math.round(adSize.getHeight() * scale);

                AdView adView = new AdView(context);
                // Only null is replaced here; an empty id is passed to setAdUnitId as it is.
                if (adUnitId == null) {
                    adUnitId = "YOUR_AD_UNIT_ID";
                }

                adView.setAdUnitId(adUnitId);
                adView.setAdSize(adSize);
                adView.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // There is no removeAllViews here, so repeated calls stack ads in the same
                // container.
                container.addView(adView);
            } catch (Exception e) {
                AnalyticsManager.track("AdManager.insertAd error :" + e.getMessage());
            }
        }
    }

    public static void insertAd(ViewGroup container, int width, int height, String adUnitId) {
        if (isAdEnabled) {
            try {
                AdSize adSize = new AdSize(width, height);
                float scale = context.getResources().getDisplayMetrics().density;
                int adWidth = Math.round(adSize.getWidth() * scale);
                int adHeight = Math.round(adSize.getHeight() * scale);

                AdView adView = new AdView(context);
                // Null and empty ids both fall back to the default id.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    adUnitId = "YOUR_AD_UNIT_ID";
                }

                adView.setAdUnitId(adUnitId);

                adView.setAdSize(adSize);
                adView.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // Clearing first means a repeated call replaces the previous ad instead of
                // stacking a second one.
                container.removeAllViews();
                container.addView(adView);
            } catch (Exception e) {
                AnalyticsManager.track("AdManager.insertAd error :" + e.getMessage());
            }
        }
    }

    public static void insertAd(ViewGroup container, int width, int height, String adUnitId, AdListener adListener, boolean isVideoAd) {
        if (isAdEnabled) {
            try {
                AdSize adSize = new AdSize(width, height);
                float scale = context.getResources().getDisplayMetrics().density;
                int adWidth = Math.round(adSize.getWidth() * scale);
                int adHeight = Math.round(adSize.getHeight() * scale);

                AdView adView = new AdView(context);

                adView.setAdSize(adSize);

                if (adUnitId == null || adUnitId.isEmpty()) {
                    adUnitId = "YOUR_AD_UNIT_ID";
                }
                adView.setAdUnitId(adUnitId);

                // A null listener is skipped, so no callbacks are attached in that case.
                if (adListener != null) {
                    adView.setAdListener(adListener);
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(adWidth, adHeight);

                adView.setLayoutParams(layoutParams);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                container.removeAllViews();
                container.addView(adView);
            } catch (Exception e) {
                AnalyticsManager.track("AdManager.insertAd error :" + e.getMessage());
            }
        }
    }

    /**
     * Unlike insertAd, this uses the passed context rather than the static one, and it has no try
     * block, so exceptions reach the caller. When ads are disabled, the returned layout is empty
     * and has default layout params.
     */
    public static LinearLayout createAd(Context context) {
        LinearLayout container = new LinearLayout(context);

        if (isAdEnabled) {
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER);
            // AbsListView.LayoutParams let the container be added as a list row that spans the
            // full width, with a height that wraps the ad.
            AbsListView.LayoutParams pm = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(pm);

            AdSize adSize = new AdSize(300, 250);
            float scale = context.getResources().getDisplayMetrics().density;
            int adWidth = Math.round(adSize.getWidth() * scale);
            int adHeight = Math.round(adSize.getHeight() * scale);

            AdView adView = new AdView(context);

            String adUnitId = "YOUR_AD_UNIT_ID";

            adView.setAdUnitId(adUnitId);
            adView.setAdSize(adSize);
            adView.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            container.addView(adView);
        }

        return container;
    }

}
