// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.InterstitialAd); not the
// real library. Only the members this app calls. It never fills: isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. In the stand-in every {@link #loadAd} reports no fill, so
 * {@link #isLoaded()} is always false and {@link #show()} is never reached.
 */
public final class InterstitialAd {

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // A listener must be set first; the SDK allows none.
        AdLoadTimer.noFill(mAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never reached: the app shows only a loaded ad. */
    public void show() {
    }
}
