// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdView); not the real library.
// Only the members this app calls. It never fills: every loadAd ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. The stand-in shows nothing: each {@link #loadAd} reports no fill.
 */
public class AdView extends FrameLayout {

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdLoadTimer.noFill(mAdListener);
    }
}
