// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.rewarded.RewardedAd); not the
// real library. Only the members this app calls. It never fills: isLoaded() stays false.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadTimer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * A rewarded ad. In the stand-in every {@link #loadAd} ends in
 * {@link RewardedAdLoadCallback#onRewardedAdFailedToLoad(LoadAdError)} (no fill), so
 * {@link #isLoaded()} is always false, and {@link #show} reports
 * {@link RewardedAdCallback#onRewardedAdFailedToShow(AdError)} (not ready).
 */
public class RewardedAd {

    private final Context mContext;
    private final String mAdUnitId;

    public RewardedAd(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        AdLoadTimer.deliver(() -> {
            if (callback != null) {
                callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                        "No fill (stand-in ads SDK never serves ads).", "com.google.android.gms.ads"));
            }
        });
    }

    /** Always false: the stand-in never has an ad. */
    public boolean isLoaded() {
        return false;
    }

    /**
     * With no loaded ad (always, here) the callback is told, on the main thread, that the ad
     * failed to show because it is not ready.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToShow(
                new AdError(RewardedAdCallback.ERROR_CODE_NOT_READY, "The ad is not ready.",
                        "com.google.android.gms.ads")));
    }
}
