// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdListener); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

/**
 * Ad lifecycle callbacks of banner and interstitial ads, on the main thread. Empty by default.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdClosed() {
    }
}
