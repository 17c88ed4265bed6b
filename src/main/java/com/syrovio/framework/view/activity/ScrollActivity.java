/*
 * Base screen with a tab strip bound to a ViewPager of fragments. initPager looks up and styles
 * the PagerSlidingTabStrip and finds the ViewPager. initData then builds a TabPagerAdapter from
 * titles and fragments and links the pager to the strip. initData uses both fields, so initPager
 * has to be called first, after the content view with those ids has been set.
 */
package com.syrovio.framework.view.activity;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kstake.downloader.R;
import lib.core.framework.view.adapter.TabPagerAdapter;

import com.syrovio.framework.view.widget.PagerSlidingTabStrip;

import java.util.List;

/**
 * 带标签页的界面基类
 */
public class ScrollActivity extends BaseActivity {

	public PagerSlidingTabStrip mPagerTab;
	public ViewPager mPager;
	private TabPagerAdapter pagerAdapter;

	/**
	 * 初始化ViewPager 和 标题
	 * @param titles 标题列表
	 * @param fragments 页面列表
	 */
	public void initData(List<String> titles, List<Fragment> fragments) {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
		// With the offscreen limit equal to the number of pages, every fragment stays created once
		// loaded, instead of being torn down when it scrolls away.
		mPager.setOffscreenPageLimit(fragments.size());
		mPager.setAdapter(pagerAdapter);
		// Bound after the adapter is set, so the strip can read the page titles when it builds its
		// tabs.
		mPagerTab.setViewPager(mPager);
	}


    /**
     * 初始化ViewPager
     */
    public void initPager() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mPagerTab = (PagerSlidingTabStrip) findViewById(R.id.scroll_activity_center_items_pst);
        // Converts 3dp to pixels for the indicator line. For example, at density 2.0 this gives 6
        // pixels.
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm);
        mPagerTab.setIndicatorHeight(lineHeight);
        mPagerTab.setIndicatorColorResource(R.color.color_brand);
        mPagerTab.setBackgroundResource(android.R.color.white);
        mPagerTab.setTabBackground(0);
        mPagerTab.setDividerColor(0);
        mPagerTab.setTabSelectTextColorResourse(R.color.color_brand);
        // The unselected size is passed in pixels from the dimension resource, while the selected
        // size is passed as a resource id for the strip to resolve.
        mPagerTab.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
        mPagerTab.setTabSelectTextSizeResourse(R.dimen.text_size_middle);
        mPagerTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        mPagerTab.setShouldExpand(true);

        mPager = (ViewPager) findViewById(R.id.scroll_activity_center_items_vp);
    }
}
