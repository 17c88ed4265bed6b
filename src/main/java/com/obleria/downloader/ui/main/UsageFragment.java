/*
 * Static help screen: an ad fragment that supplies its layout and ad unit, does no view setup of
 * its own and never asks for a big ad.
 */
package com.obleria.downloader.ui.main;

import android.os.Bundle;
import android.view.View;

import common.downloader.app.util.AdConfig;

import com.kstake.downloader.R;

public class UsageFragment extends AdFragment {

    /**
     * Gives the fragment an empty arguments bundle, so getArguments is not null.
     */
    public static UsageFragment getInstance() {
        UsageFragment fragment = new UsageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getAdUnitId() {
        return AdConfig.getUsageAdUnitId();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.usage_fragment;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean showBigAd() {
        return false;
    }
}
