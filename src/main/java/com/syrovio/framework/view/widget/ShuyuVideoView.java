/*
 * Video player view that, when built from a context alone or from XML attributes, hides the
 * standard player's top container; the constructor taking a full-screen flag leaves it shown.
 */
package com.syrovio.framework.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class ShuyuVideoView extends StandardGSYVideoPlayer {

	public ShuyuVideoView(Context context, Boolean fullFlag) {
		super(context, fullFlag);
	}

	public ShuyuVideoView(Context context) {
		super(context);
		setViewShowState(mTopContainer, INVISIBLE);//隐藏顶部图标
	}

	public ShuyuVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setViewShowState(mTopContainer, INVISIBLE);//隐藏顶部图标
	}
}
