// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdSize); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner. The stand-in shows no banner, so it keeps no dimensions.
 */
public final class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
