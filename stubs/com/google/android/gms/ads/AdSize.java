// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdSize); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner in dp.
 */
public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * An anchored adaptive banner for the given width in dp: about 15% of the width, between
     * 50 and 90 dp high.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.max(50, Math.min(90, Math.round(width * 0.15f)));
        return new AdSize(width, height);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidthInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return mWidth == FULL_WIDTH ? context.getResources().getDisplayMetrics().widthPixels
                : Math.round(mWidth * density);
    }

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return mHeight < 0 ? Math.round(50 * density) : Math.round(mHeight * density);
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight + "_as";
    }
}
