/*
 * Shows one tab per page title of a bound ViewPager inside a sideways-scrolling strip, and keeps
 * the tabs, the strip's scroll position and an indicator line in step with the pager. setViewPager
 * must be called first, because notifyDataSetChanged, the tab click handlers and the idle callback
 * all read mPager. One PageListener writes page scrolls and selections into shared fields (current
 * position, offset, selected position), and scrollToChild, updateTabStyles and onDraw read those
 * fields. Style setters store a value and then restyle or rebuild the existing tabs, or only
 * request a redraw.
 */
package com.syrovio.framework.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager. Clicking a tab shows its page; the selected
 * tab gets its own text colour and size, and an indicator line under it follows the pager's
 * scrolling. Scrolls sideways when the tabs are wider than the strip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page at the page's own child index, so onDraw and scrollToChild find
     * a page's tab with getChildAt(position).
     */
    private final LinearLayout mTabsContainer;
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener mPageListener = new PageListener();

    private ViewPager mPager;
    private int mTabCount;
    /**
     * The page the pager is scrolling from; with mCurrentPositionOffset (0 to 1 towards the next
     * page) it places the indicator, while mSelectedPosition only decides which tab gets the
     * selected style.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mSelectedPosition;
    /**
     * The last x passed to scrollTo, so repeated calls with the same target do nothing.
     */
    private int mLastScrollX;

    private int mIndicatorColor = 0xFF666666;
    private int mIndicatorHeight;
    private int mDividerColor = 0x1A000000;
    private int mDividerWidth;
    private int mDividerPadding;
    private int mTabPadding;
    /**
     * Pixels left of the target tab that stay visible when the strip scrolls to it, so part of the
     * previous tab still shows.
     */
    private int mScrollOffset;
    private int mTabBackgroundResId;
    private int mTabTextSize;
    private int mTabTextColor = 0xFF666666;
    private int mSelectedTabTextColor = 0xFF666666;
    private int mSelectedTabTextSize;
    private Typeface mTabTypeface;
    private int mTabTypefaceStyle = Typeface.BOLD;
    private boolean mShouldExpand;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width, so weighted tabs can share
        // it. setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, and the
        // indicator would never appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        // Defaults are converted from dp and sp to whole pixels. The selected size starts equal to
        // the normal size.
        mIndicatorHeight = dp(3);
        mDividerWidth = dp(1);
        mDividerPadding = dp(12);
        mTabPadding = dp(24);
        mScrollOffset = dp(52);
        mTabTextSize = sp(12);
        mSelectedTabTextSize = mTabTextSize;

        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * Binds the strip to a pager whose adapter is set: a tab per page title, kept in step with
     * the pager through its page change listener.
     */
    public void setViewPager(ViewPager pager) {
        // Throws before touching the old listener, so a failed call leaves the strip bound to its
        // previous pager.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Detaches from the previous pager so its page changes no longer move this strip.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's titles.
     */
    public void notifyDataSetChanged() {
        // Rebuilds from scratch: all tabs are removed, one is added per adapter item, and a null
        // title becomes an empty tab.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        mCurrentPosition = mPager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        // The scroll is posted to run later, once the new tabs have had a chance to be laid out.
        // Before layout every getLeft is 0.
        post(() -> scrollToChild(mCurrentPosition, 0));
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        // Each tab captures its own index. setCurrentItem then fires the PageListener callbacks,
        // which restyle and scroll the strip.
        tab.setOnClickListener(v -> mPager.setCurrentItem(position));
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        // With expand on, width 0 and weight 1 split the strip equally; otherwise each tab is as
        // wide as its text plus padding. This is only read when a tab is made, which is why
        // setShouldExpand rebuilds.
        LinearLayout.LayoutParams params = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            View v = mTabsContainer.getChildAt(i);
            // A resource id of 0 clears any background left on a tab.
            if (mTabBackgroundResId != 0) {
                v.setBackgroundResource(mTabBackgroundResId);
            } else {
                v.setBackground(null);
            }
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                boolean selected = i == mSelectedPosition;
                // Sizes are stored in pixels, hence COMPLEX_UNIT_PX.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mSelectedTabTextSize : mTabTextSize);
                tab.setTypeface(mTabTypeface, mTabTypefaceStyle);
                tab.setTextColor(selected ? mSelectedTabTextColor : mTabTextColor);
                tab.setSelected(selected);
            }
        }
    }

    /**
     * The target is the tab's left edge plus offset, less mScrollOffset. For example, a tab at
     * 300px with offset 0 and a 156px scroll offset gives 144. The first tab at rest gets no
     * margin and scrolls to 0. HorizontalScrollView's scrollTo clamps the value to its scroll
     * range.
     */
    private void scrollToChild(int position, int offset) {
        // Skips positions with no tab, such as a pager position reported before the tabs are
        // rebuilt.
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, or when the current position has no tab.
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        // indicator line under the current tab, moving towards the next one while scrolling
        mRectPaint.setColor(mIndicatorColor);
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates between the two tabs. For example, with offset 0.25, a current tab at
        // 0..200 and a next tab at 200..350, the line runs 50..237.5.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        // The indicator is a filled band along the bottom edge, mIndicatorHeight tall.
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

        // dividers between the tabs
        if (mDividerColor != 0) {
            mDividerPaint.setColor(mDividerColor);
            // There is one divider at the right edge of every tab but the last, inset by
            // mDividerPadding at top and bottom.
            for (int i = 0; i < mTabCount - 1; i++) {
                View tab = mTabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(),
                        height - mDividerPadding, mDividerPaint);
            }
        }
    }

    /** Height of the indicator line in pixels. */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        mIndicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        // Only onDraw reads this colour, so a redraw is enough and the tabs are not restyled.
        mIndicatorColor = getResources().getColor(resId, getContext().getTheme());
        invalidate();
    }

    /** Background drawable resource of each tab; 0 for none. */
    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
        // Applied to the existing tabs now; tabs rebuilt later get it too, because
        // notifyDataSetChanged calls updateTabStyles.
        updateTabStyles();
    }

    /** Colour of the lines between tabs; 0 draws none. */
    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    /** Text colour of the selected tab, from a colour resource. */
    public void setTabSelectTextColorResourse(int resId) {
        mSelectedTabTextColor = getResources().getColor(resId, getContext().getTheme());
        updateTabStyles();
    }

    /** Text size of the tabs in pixels. */
    public void setTextSize(int textSizePx) {
        // Changes only the unselected size; the selected tab keeps mSelectedTabTextSize.
        mTabTextSize = textSizePx;
        updateTabStyles();
    }

    /** Text size of the selected tab, from a dimension resource. */
    public void setTabSelectTextSizeResourse(int resId) {
        // getDimensionPixelSize rounds the dimension to whole pixels.
        mSelectedTabTextSize = getResources().getDimensionPixelSize(resId);
        updateTabStyles();
    }

    /**
     * TextView applies a null typeface as the default family in the given style.
     */
    public void setTypeface(Typeface typeface, int style) {
        mTabTypeface = typeface;
        mTabTypefaceStyle = style;
        updateTabStyles();
    }

    /** Whether the tabs share the strip's width equally (true) or take their text's width. */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // An unbound strip only stores the flag, and setViewPager's rebuild applies it later.
        if (mPager != null) {
            notifyDataSetChanged();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Like dp, this truncates the scaled value to an int.
     */
    private int sp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores scroll reports for pages that have no tab yet.
            if (position >= mTabsContainer.getChildCount()) {
                return;
            }
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // The pixel offset is the fraction times the current tab's width. For example, 0.5 on
            // a 200px tab gives 100, so the strip moves smoothly between tabs.
            scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the strip snaps to the pager's current page.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // Selection can arrive mid-swipe. The current position moves only at rest, so the
            // indicator does not jump while onPageScrolled is still driving it.
            if (mCurrentPositionOffset == 0f) {
                mCurrentPosition = position;
            }
            updateTabStyles();
            invalidate();
        }
    }
}
