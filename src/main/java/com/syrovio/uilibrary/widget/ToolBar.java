package com.syrovio.uilibrary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kstake.downloader.R;

/**
 * Title bar: a back item on the left (id workorder_title_left_item_tv), the title in the middle
 * and an optional item on the right (id workorder_title_right_item_tv, shown once it has a
 * text). Clicks on the two items go to the listener set by setToolBarClickListener.
 */
public class ToolBar extends RelativeLayout {

    private final TextView mLeftItem;
    private final TextView mTitle;
    private final TextView mRightItem;

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The getColor overload that takes a theme exists from API 23 on.
        int textColor = getResources().getColor(R.color.framework_text, context.getTheme());
        // Converts 12 dp to pixels and truncates the result; at density 2.0 this gives 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        // Uses the bar height only when the layout XML gave no minHeight, so an XML value takes
        // precedence.
        if (getMinimumHeight() == 0) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.framework_bar_height));
        }

        mLeftItem = new TextView(context);
        mLeftItem.setId(R.id.workorder_title_left_item_tv);
        mLeftItem.setText(R.string.toolbar_back);
        mLeftItem.setTextColor(textColor);
        mLeftItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        mLeftItem.setGravity(Gravity.CENTER);
        mLeftItem.setPadding(padding, 0, padding, 0);
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftItem, leftParams);

        mRightItem = new TextView(context);
        mRightItem.setId(R.id.workorder_title_right_item_tv);
        mRightItem.setTextColor(textColor);
        // getDimension already returns pixels, so the size is set as PX; setting it as SP would
        // scale it a second time.
        mRightItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_size_small));
        mRightItem.setGravity(Gravity.CENTER);
        mRightItem.setPadding(padding, 0, padding, 0);
        // Stays hidden until setRightTitle gets a non-empty value.
        mRightItem.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightItem, rightParams);

        // The title is added last, so it draws above both items.
        mTitle = new TextView(context);
        mTitle.setTextColor(textColor);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitle, titleParams);
    }

    /**
     * Sets the title: a string resource id (Integer) or a text.
     */
    public void setTitle(Object title) {
        setText(mTitle, title);
    }

    /**
     * Sets the right item's text (string resource id or text) and shows it; Integer 0, null or
     * an empty text hides the item.
     */
    public void setRightTitle(Object rightTitle) {
        // 0 is never a valid resource id, so Integer 0 counts as empty, the same as null or "".
        boolean empty = rightTitle == null
                || (rightTitle instanceof Integer && (Integer) rightTitle == 0)
                || (rightTitle instanceof CharSequence && TextUtils.isEmpty((CharSequence) rightTitle));
        if (empty) {
            // Clears the old text so it does not linger on the hidden item.
            mRightItem.setText(null);
            mRightItem.setVisibility(View.GONE);
        } else {
            setText(mRightItem, rightTitle);
            mRightItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener gets the clicked item; tell them apart by id (workorder_title_left_item_tv,
     * workorder_title_right_item_tv).
     */
    public void setToolBarClickListener(View.OnClickListener listener) {
        // One listener serves both items. Passing null removes it from both.
        mLeftItem.setOnClickListener(listener);
        mRightItem.setOnClickListener(listener);
    }

    private static void setText(TextView view, Object text) {
        if (text instanceof Integer) {
            // An Integer is taken as a string resource id, and an unknown id throws. Any other
            // object is shown through toString, so a Long 5 shows "5".
            view.setText((Integer) text);
        } else {
            view.setText(text == null ? null : text.toString());
        }
    }
}
