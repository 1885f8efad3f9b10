// Stand-in for Google Mobile Ads (AdListener): the ad service can't be reached here; the
// callbacks do nothing unless the app overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
