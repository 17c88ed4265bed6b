// STAND-IN for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer); not the
// real library. Only the members the app's players call. It plays a local file or URL with the
// platform's android.widget.VideoView.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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

import java.io.File;

/**
 * A video player view: the video, a top bar (back button and title) and a bottom bar with a
 * start/pause button. {@link #setUp} names the video, {@link #startPlayLogic} plays it,
 * {@link #onVideoPause} / {@link #onVideoResume} follow the host's life cycle and
 * {@link #release} stops it.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    /** Play states, as {@link #getCurrentState} reports them. */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** Top bar: back button and title. */
    protected ViewGroup mTopContainer;
    /** Bottom bar: start/pause button. */
    protected ViewGroup mBottomContainer;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mStartButton;
    protected VideoView mVideoView;

    protected boolean mIfCurrentIsFullscreen;
    protected String mUrl;
    protected String mTitle;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    private int mPausedPosition;

    /**
     * @param fullFlag whether this player is the full-screen instance
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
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
        int bar = dp(48);

        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(mBackButton, new LinearLayout.LayoutParams(bar, bar));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTopContainer = top;
        addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> {
            if (mVideoView.isPlaying()) {
                onVideoPause();
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                onVideoResume();
            } else {
                startPlayLogic();
            }
        });
        bottom.addView(mStartButton, new LinearLayout.LayoutParams(bar, bar));
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar, Gravity.BOTTOM));

        mVideoView.setOnCompletionListener(mp -> setState(CURRENT_STATE_AUTO_COMPLETE));
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            setState(CURRENT_STATE_ERROR);
            return true;
        });
    }

    /**
     * Names the video to play: a file path, a file:// or content:// URI, or an http(s) URL.
     *
     * @param cacheWithPlay kept for the library's signature; the stand-in does not cache
     * @return false for an empty url
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (url == null || url.length() == 0) {
            return false;
        }
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        mPausedPosition = 0;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Starts playing the video named by {@link #setUp} from its beginning. */
    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        Uri uri = Uri.parse(mUrl);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(mUrl));
        }
        mPausedPosition = 0;
        mVideoView.setVideoURI(uri);
        mVideoView.start();
        setState(CURRENT_STATE_PLAYING);
    }

    /** Pauses playback and keeps the position. */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    /** Goes on from where {@link #onVideoPause} stopped. */
    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            mVideoView.seekTo(mPausedPosition);
            mVideoView.start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops playback and frees the player. */
    public void release() {
        mVideoView.stopPlayback();
        mPausedPosition = 0;
        setState(CURRENT_STATE_NORMAL);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /** Shows or hides one of the player's own views; null views are ignored. */
    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setState(int state) {
        mCurrentState = state;
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
