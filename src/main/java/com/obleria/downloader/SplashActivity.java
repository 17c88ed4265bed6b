/*
 * Shows a splash screen, picks between an ads-enabled start and a quick plain start based on ad
 * configuration, and then opens MainActivity and finishes. onCreate binds the logo and app-name
 * views, which the animation and delay methods share, and then calls initAd. On the ads path, the
 * ads SDK starts initialising asynchronously while loadBedAnimation slides the app name in and,
 * 500 ms later, chains into loadDownAnimation. MainActivity opens when that animation ends. The
 * launch does not wait for the SDK callback, which prepares the application's ad pages and logs
 * each adapter's status whenever it arrives.
 */
package com.obleria.downloader;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import common.base.core.util.DimenUtils;
import com.base.kit.util.log.AppLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import media.core.util.AdConfigUtils;

import com.syrovio.framework.view.activity.BaseActivity;
import com.kstake.downloader.R;

import java.util.Map;

public class SplashActivity extends BaseActivity {

    /**
     * App-name text view, animated only on the ads path.
     */
    private TextView mAppTv;
    /**
     * Logo view. It is made visible either at once or when the animator set starts, and its width
     * sets the horizontal swing.
     */
    private ImageView mLogoIv;

    private void initAd() {
        // Ads are initialised and the animated splash runs only in this branch, when ads are neither
        // restricted nor in review mode. Otherwise the logo is shown at once and MainActivity opens
        // after a fixed 1000 ms.
        if (!AdConfigUtils.isAdRestricted() && !AdConfigUtils.isInReviewMode()) {
            // The callback runs once initialisation completes, independent of the animation. It
            // prepares the application's ad pages and reward ad (passing null) and then logs one
            // entry per adapter.
            MobileAds.initialize(this, initializeResult -> {
                InsApplication.getInsApplication().initAdPage();
                InsApplication.getInsApplication().initAdNewPage();
                InsApplication.getInsApplication().initAdReward(null);
                Map<String, AdapterStatus> statusMap = initializeResult.getAdapterStatusMap();
                // The map is null-checked before iterating; an empty map just logs nothing.
                if (statusMap != null) {
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        AppLogger.tag("InsDownload")
                            .e("onInitializationComplete:\n" + "key:" + adapterClass +
                                ",\n" +
                                "InitializationState:" + status.getInitializationState() +
                                ",\n" +
                                "Latency:" + status.getLatency() +
                                ",\n" +
                                "Description:" + status.getDescription());
                    }
                }
            });
            // Started right away rather than in the callback, so the splash timing does not depend
            // on how long ad initialisation takes.
            loadBedAnimation();
        } else {
            mLogoIv.setVisibility(View.VISIBLE);
            // Posting on the view delays the switch on the main thread, so the logo stays on
            // screen for the 1000 ms.
            mLogoIv.postDelayed(() -> {
                startNewActivity(MainActivity.class);
                finish();
            }, 1000);
        }
    }

    private void loadBedAnimation() {
        // Slides the app name from half a screen height below its laid-out position up to it over
        // 1250 ms. On a 2000 px tall screen, for example, it starts 1000 px lower.
        ObjectAnimator animator2 = ObjectAnimator
            .ofFloat(mAppTv, "translationY", DimenUtils.getScreenHeight() / 2, 0);
        animator2.setDuration(1250);
        animator2.start();
        // The logo sequence begins 500 ms in, so it overlaps the last 750 ms of the text slide.
        mAppTv.postDelayed(() -> loadDownAnimation(), 500);
    }

    private void loadDownAnimation() {
        // Holds the three logo animators played one after another, about 1050 + 500 + 1000 = 2550
        // ms in total. MainActivity opens only when the whole set ends.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator21 = ObjectAnimator
            .ofFloat(mLogoIv, "translationY", -DimenUtils.getScreenHeight() / 2, 0);
        animator21.setDuration(1050);
        ObjectAnimator animator22 = ObjectAnimator
            .ofFloat(mLogoIv, "alpha", 0.2f, 1, 0.2f);
        animator22.setDuration(1000);
        // The swing distance is half the screen width minus the logo width, read at this moment. A
        // 1080 px wide screen with a 200 px logo gives 540 - 200 = 340 px each way; a logo not yet
        // measured has width 0, giving the full half width.
        int distance = (DimenUtils.getScreenWidth() / 2) - mLogoIv.getWidth();
        ObjectAnimator animator23 = ObjectAnimator
            .ofFloat(mLogoIv, "translationX", 0, -distance, distance, 0);
        animator23.setInterpolator(new OvershootInterpolator());
        animator23.setDuration(500);
        animator23.setRepeatCount(0);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Reveals the logo as the set begins, just before the drop.
                mLogoIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startNewActivity(MainActivity.class);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The order is drop, then swing, then fade pulse.
        animatorSet.playSequentially(animator21, animator23, animator22);
        animatorSet.start();
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Both views are looked up after setContentView, and initAd must run after them because
        // both of its branches use the fields.
        super.onCreate(savedState);
        setContentView(R.layout.splash_activity);
        mLogoIv = (ImageView) findViewById(R.id.iv_logo);
        mAppTv = (TextView) findViewById(R.id.tv_app);
        initAd();
    }
}
