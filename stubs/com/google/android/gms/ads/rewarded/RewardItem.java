// STAND-IN for Google Mobile Ads SDK 19.x (com.google.android.gms.ads.rewarded.RewardItem); not the
// real library. Only the members this app calls.
package com.google.android.gms.ads.rewarded;

/**
 * The reward a rewarded ad grants. The app reads nothing from it.
 */
public interface RewardItem {
}
