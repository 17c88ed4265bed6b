// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.InterstitialAd); not the
// real library. Only the members this app calls. It never fills: isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad. In the stand-in every {@link #loadAd} ends in
 * {@link AdListener#onAdFailedToLoad(LoadAdError)} (no fill) on the main thread, so
 * {@link #isLoaded()} is always false and {@link #show()} shows nothing.
 */
public final class InterstitialAd {

    private static final String TAG = "Ads";

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        if (mAdUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        mLoading = true;
        AdLoadTimer.deliver(() -> {
            mLoading = false;
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    /** Always false: the stand-in never has an ad. */
    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** Shows the ad if one is loaded; with none (always, here) it only logs, as the SDK does. */
    public void show() {
        Log.w(TAG, "The interstitial has not loaded.");
    }
}
