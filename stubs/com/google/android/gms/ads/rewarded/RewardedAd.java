// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.rewarded.RewardedAd); not the
// real library. Only the members this app calls. It never fills: isLoaded() stays false.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadTimer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * A rewarded ad. In the stand-in every {@link #loadAd} reports no fill, so {@link #isLoaded()}
 * is always false.
 */
public class RewardedAd {

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        AdLoadTimer.deliver(() -> callback.onRewardedAdFailedToLoad(new LoadAdError()));
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never reached: the app shows only a loaded ad. */
    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
