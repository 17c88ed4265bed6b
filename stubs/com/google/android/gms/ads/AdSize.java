// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdSize); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner in dp: the anchored adaptive size keeps the given width at the standard
 * banner height of 50dp.
 */
public final class AdSize {

    final int mWidth;
    final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed at 50dp; the SDK picks the height to suit the device.
        return new AdSize(width, 50);
    }
}
