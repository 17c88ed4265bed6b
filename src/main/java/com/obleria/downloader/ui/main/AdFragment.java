/*
 * Base fragment that inflates a subclass's layout and places one banner ad in it. Subclasses
 * supply the layout, the view setup, the ad unit and whether the big or small slot is used.
 * onCreateView inflates the layout and calls initView, onViewCreated builds the ad through initAd,
 * and onResume calls reloadAd. The slot becomes visible only when a load succeeds. Each load
 * outcome is stored in the shared settings under ad_display_success, which DetailActivity reads to
 * decide whether to insert ad pages.
 */
package com.obleria.downloader.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.base.core.manager.MemoryManager;
import common.base.core.util.DimenUtils;
import common.base.core.ui.fragment.BaseFragment;
import media.core.util.AdConfigUtils;
import common.app.downloader.util.ListUtils;
import util.ResourceUtils;
import com.base.kit.util.log.AppLogger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kstake.downloader.R;

/**
 * 抽象广告界面
 */
public abstract class AdFragment extends BaseFragment {
    /**
     * Slot that holds the ad view. initAd picks it from the big or small container, and only the
     * success callback makes it visible.
     */
    private ViewGroup mAdLayout;
    private AdView mAdView;
    /**
     * When this is set before onViewCreated, initAd returns at once, so no ad view is created and
     * each later reloadAd call ends in that same early return.
     */
    private boolean mForbidAd;

    private void initAd(boolean showBigAd, String adUnitId) {
        if (mForbidAd) {
            return;
        }

        if (AdConfigUtils.isAdEnabled() && !AdConfigUtils.isAdRemoved()) {

            if (showBigAd) {
                mAdLayout = (ViewGroup) getElementView(R.id.ad_big_view);
            } else {
                mAdLayout = (ViewGroup) getElementView(R.id.ad_small_view);
            }

            // A child means createAdView already ran for this slot, so only a new request is
            // issued, and only while the slot is showing.
            int childCount = mAdLayout.getChildCount();
            if (childCount > 0) { // 已经初始化
                if (mAdLayout.getVisibility() == View.VISIBLE) {
                    AdRequest adRequest = new AdRequest.Builder().build(); //开始加载广告
                    mAdView.loadAd(adRequest);
                }

                return;
            }

            int width;
            if (showBigAd) {
                // Big ads span the screen minus 16dp of margin, converted back to dp. If both
                // conversions use a density of 3, a 1080px screen gives 1080 - 48 = 1032px, about
                // 344dp. Small ads use a fixed 90.
                int margin = DimenUtils.dp2px(16.0F);
                int designWidth = DimenUtils.getScreenWidth() - margin;
                width = ResourceUtils.px2dp(designWidth);
            } else {
                width = 90;
            }
            mAdView = ListUtils.createAdView(mAdLayout, width, adUnitId, new ListUtils.AdListener() {
                @Override
                public void onLoadAdSuccess() {
                    AppLogger.tag("InsDownload").e("AdFragment onAdOpened:" + System.currentTimeMillis());
                    mAdLayout.setVisibility(View.VISIBLE);
                    MemoryManager.getInstance().getSettings().put("ad_display_success", true); // 记录展示成功过广告
                }

                @Override
                public void onLoadAdFail() {
                    MemoryManager.getInstance().getSettings().put("ad_display_success", false);
                }

                @Override
                public void onAdClose() {
                }
            });
        }
    }

    public abstract String getAdUnitId();

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract boolean showBigAd();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadAd();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAd(showBigAd(), getAdUnitId());
    }

    /**
     * Requests a new ad only while the slot is GONE. A successful load sets it VISIBLE, after
     * which this method stops reloading. With no ad view yet, it falls back to initAd, which
     * rechecks the forbid flag and the ad configuration.
     */
    public void reloadAd() {
        if (mAdView != null) {
            if (mAdLayout.getVisibility() == View.GONE) {
                AdRequest adRequest = new AdRequest.Builder().build(); //开始加载广告
                mAdView.loadAd(adRequest);
            }
        } else {
            initAd(showBigAd(), getAdUnitId());
        }
    }

    public void setForbidAd(boolean forbidAd) {
        this.mForbidAd = forbidAd;
    }
}
