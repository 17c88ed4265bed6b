/*
 * Shows a NumericWheelAdapter's items as a vertical column five rows high, with the current item
 * in the middle between two lines. Its state is the current item index plus mScrollingOffset, a
 * pixel shift that doScroll keeps below one item height. Drag, fling and settle all move the wheel
 * through doScroll, which turns whole item heights into item changes and stops at either end. A
 * Scroller drives flings and settles: computeScroll passes its position changes to doScroll, and
 * when a fling ends, settle starts a short run to the nearest item. Every change of the current
 * item passes through changeCurrentItem, which tells the listeners.
 */
package com.syrovio.uilibrary.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;


import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling wheel picker: shows the adapter's items in a vertical column, the current item in
 * the middle between two lines. Dragging or flinging moves through the items; when the
 * movement stops the wheel settles on the nearest item. Every change of the current item is
 * reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * Sets the measured height in rows; SETTLE_DURATION is the settle run in milliseconds.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 200;

    private NumericWheelAdapter mAdapter;
    private int mCurrentItem;
    /** Pixels the items are moved down from their rest place (negative: up). */
    private int mScrollingOffset;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    /**
     * The Scroller y read last, so computeScroll can pass on only the change since the previous
     * frame.
     */
    private int mLastScrollerY;
    /**
     * Tells finishScroll whether the Scroller run that just ended was a settle (done) or a fling
     * (still needs a settle).
     */
    private boolean mSettling;
    private final int mMinFlingVelocity;
    private final int mItemHeight;

    public WheelView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets the items to show. The current item is kept, except that it is pulled back to the
     * last item when the new adapter has fewer items (a change the listeners are told about).
     */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        int count = itemCount();
        if (count > 0 && mCurrentItem > count - 1) {
            stopScrolling();
            // Zeroing the offset centres the new last item exactly.
            mScrollingOffset = 0;
            changeCurrentItem(count - 1);
        }
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves the wheel to the item at index and tells the changing listeners when it changed.
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0 || index < 0 || index >= mAdapter.getItemsCount()) {
            return;
        }
        // Stops any fling or settle so the Scroller cannot move the wheel off the chosen item.
        stopScrolling();
        mScrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    /**
     * Adds a listener told about each change of the current item.
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        // Re-choosing the current item tells no one.
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        // Loops over a copy, so a listener may add listeners during the callback without breaking
        // the loop.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Five rows plus padding. For example, at 2 pixels per dp this is 400px plus padding, and
        // resolveSize lets the parent's limits win.
        int desiredHeight = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float centerX = getWidth() / 2f;
        int half = mItemHeight / 2;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);

        int count = itemCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative, so this shift puts the text's middle on itemCenter.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // Draws three items on each side, one more than fit, so an item sliding in during a scroll
        // is already drawn.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = -range; i <= range; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = mAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float itemCenter = centerY + i * mItemHeight + mScrollingOffset;
            // Runs from 0 at the centre to 1 at three items away. At rest the next item has
            // distance 1/3 and alpha 255 × (1 − 0.7/3) ≈ 195.
            float distance = Math.min(1f, Math.abs(itemCenter - centerY) / (mItemHeight * (range)));
            boolean center = Math.abs(itemCenter - centerY) < half;
            mTextPaint.setColor(center ? Color.BLACK : Color.GRAY);
            mTextPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(text.toString(), centerX, itemCenter + baselineShift, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is consumed even when disabled or empty, so it reaches no other view.
        if (!isEnabled() || itemCount() == 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The finger takes over from any running animation, and the parent is told not to
                // intercept this gesture's vertical drag.
                stopScrolling();
                mLastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is truncated to whole pixels. mLastTouchY moves only when the delta is
                // non-zero, so small moves add up instead of being lost.
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    mLastTouchY = event.getY();
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The fling starts at 0 with wide bounds. Only the deltas are used, and doScroll
                // stops the run at either end.
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollerY = 0;
                    mSettling = false;
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2,
                            Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the items by delta pixels; each whole item height passed changes the current item.
     * At the first and last item the wheel stops.
     */
    private void doScroll(int delta) {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        mScrollingOffset += delta;
        // Integer division truncates toward zero. For example, with 120px items, an offset of 50
        // and a delta of 200 make 250, so steps is 2, the target is two items earlier and the
        // offset becomes 10. Dragging down shows earlier items.
        int steps = mScrollingOffset / mItemHeight;
        int target = mCurrentItem - steps;
        mScrollingOffset -= steps * mItemHeight;
        boolean atEdge = false;
        // At the first item the column cannot move further down, and at the last it cannot move
        // further up; the offset is cleared.
        if (target < 0 || (target == 0 && mScrollingOffset > 0)) {
            target = 0;
            mScrollingOffset = 0;
            atEdge = true;
        } else if (target > count - 1 || (target == count - 1 && mScrollingOffset < 0)) {
            target = count - 1;
            mScrollingOffset = 0;
            atEdge = true;
        }
        if (atEdge) {
            // Ending the Scroller here lets computeScroll see it finished and call finishScroll,
            // which finds the offset already 0.
            mScroller.forceFinished(true);
        }
        changeCurrentItem(target);
        invalidate();
    }

    /** Animates the items so the nearest one sits in the middle. */
    private void settle() {
        int offset = mScrollingOffset;
        if (offset == 0) {
            return;
        }
        int distance;
        // The wheel moves to the nearer rest place. With 120px items, an offset of 40 moves −40
        // back; 80 moves +40, which doScroll turns into the previous item; −80 moves −40, to the
        // next item.
        if (Math.abs(offset) <= mItemHeight / 2) {
            distance = -offset;
        } else if (offset > 0) {
            distance = mItemHeight - offset;
        } else {
            distance = -(mItemHeight + offset);
        }
        mSettling = true;
        mLastScrollerY = 0;
        // The run starts at 0 and is read as deltas in computeScroll, so it moves the wheel only
        // through doScroll.
        mScroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Called while drawing. postInvalidateOnAnimation asks for the next frame until the
        // Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (mScroller.isFinished()) {
                finishScroll();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void finishScroll() {
        if (mSettling) {
            mSettling = false;
            if (mScrollingOffset != 0) {
                // rounding left a few pixels: put the current item exactly in the middle
                mScrollingOffset = 0;
                invalidate();
            }
        } else {
            // A fling has ended, and a settle now moves the nearest item to the middle.
            settle();
        }
    }

    private void stopScrolling() {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        // Cleared so that a later finish is not taken for the end of a settle.
        mSettling = false;
    }
}
