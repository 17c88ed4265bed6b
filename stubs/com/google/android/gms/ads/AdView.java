// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdView); not the real library.
// Only the members this app calls. It never fills: every loadAd ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner view. The stand-in shows nothing: each {@link #loadAd} reports
 * {@link AdListener#onAdFailedToLoad(LoadAdError)} with {@link AdRequest#ERROR_CODE_NO_FILL}
 * on the main thread, so the app's no-ad paths run.
 */
public class AdView extends FrameLayout {

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        if (mAdSize != null) {
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        }
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        if (mAdUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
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
        if (mAdSize == null || mAdUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        AdLoadTimer.deliver(() -> {
            if (!mDestroyed && mAdListener != null) {
                mAdListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
