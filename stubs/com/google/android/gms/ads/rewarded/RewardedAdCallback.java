// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.rewarded.RewardedAdCallback);
// not the real library. Only the members this app calls.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

/**
 * Events of a rewarded ad being shown, on the main thread.
 */
public abstract class RewardedAdCallback {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final int ERROR_CODE_NOT_READY = 2;
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    /**
     * The default passes the error code on to the older {@link #onRewardedAdFailedToShow(int)}.
     */
    public void onRewardedAdFailedToShow(AdError adError) {
        onRewardedAdFailedToShow(adError.getCode());
    }

    /**
     * @deprecated use {@link #onRewardedAdFailedToShow(AdError)}
     */
    @Deprecated
    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
