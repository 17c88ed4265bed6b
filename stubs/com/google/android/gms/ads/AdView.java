// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdView); not the real library.
// Only the members this app calls. Its banner is a plain placeholder: every loadAd fills it
// with one solid box marked "Ad" and ends in onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view. Each {@link #loadAd} shows, after the stand-in's delay, a dark box of the
 * banner's size with the word "Ad" in white, then reports the load.
 */
public class AdView extends FrameLayout {

    private AdListener mAdListener;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /**
     * Ignored; the SDK requires it before loadAd, which this stub never checks.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdLoadTimer.deliver(() -> {
            if (getChildCount() == 0) {
                float density = getResources().getDisplayMetrics().density;
                TextView box = new TextView(getContext());
                box.setText("Ad");
                box.setGravity(Gravity.CENTER);
                box.setTextColor(Color.WHITE);
                box.setBackgroundColor(Color.DKGRAY);
                addView(box, new LayoutParams(Math.round(mAdSize.mWidth * density), Math.round(mAdSize.mHeight * density)));
            }
            mAdListener.onAdLoaded();
        });
    }
}
