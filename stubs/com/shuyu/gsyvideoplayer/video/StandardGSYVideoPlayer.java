// STAND-IN for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer); not the
// real library. Only the members the app's players call (the framework's ShuyuVideoView): the
// constructors, the top bar and setViewShowState. The picture is the platform's VideoView.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * A video player view: the video with a top bar (back button and title) over it.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    /** Top bar: back button and title. */
    protected ViewGroup mTopContainer;

    /**
     * @param fullFlag whether this player is the full-screen instance
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        // fullFlag is ignored in this stub; in GSYVideoPlayer it marks whether the player is the
        // full-screen instance.
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        int bar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        // This stub never gives the view a video, so nothing plays.
        addView(new VideoView(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(back, new LinearLayout.LayoutParams(bar, bar));
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setSingleLine(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTopContainer = top;
        addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar, Gravity.TOP));
    }

    /** Shows or hides one of the player's own views; null views are ignored. */
    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
