// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.rewarded.RewardedAdCallback);
// not the real library. Only the members this app calls.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

/**
 * Events of a rewarded ad being shown, on the main thread.
 */
public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(AdError adError) {
    }
}
