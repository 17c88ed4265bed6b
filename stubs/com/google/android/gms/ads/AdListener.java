// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdListener); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

/**
 * Ad lifecycle callbacks of banner and interstitial ads, all run on the main thread. Every
 * method is empty by default; override those you need.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * Called when a load ends without an ad. The default passes the error code on to the older
     * {@link #onAdFailedToLoad(int)}.
     */
    public void onAdFailedToLoad(LoadAdError adError) {
        onAdFailedToLoad(adError.getCode());
    }

    /**
     * @deprecated use {@link #onAdFailedToLoad(LoadAdError)}
     */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
