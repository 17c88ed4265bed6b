// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.rewarded.RewardedAdLoadCallback);
// not the real library. Only the members this app calls.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * The outcome of RewardedAd.loadAd, on the main thread. Empty by default.
 */
public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    /**
     * The default passes the error code on to the older {@link #onRewardedAdFailedToLoad(int)}.
     */
    public void onRewardedAdFailedToLoad(LoadAdError adError) {
        onRewardedAdFailedToLoad(adError.getCode());
    }

    /**
     * @deprecated use {@link #onRewardedAdFailedToLoad(LoadAdError)}
     */
    @Deprecated
    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
