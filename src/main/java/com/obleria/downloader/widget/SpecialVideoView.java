package com.obleria.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view of a downloaded video file (a tap pauses or plays), following its fragment's life:
 * setVideoPath starts playback, onPause pauses, onResume plays again, onDestroy releases it.
 */
public class SpecialVideoView extends VideoView {

    public SpecialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap pauses a playing video and plays a paused one.
        setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        // Playback is requested as soon as a path is set, so callers never call start themselves;
        // VideoView holds that request until the file is prepared.
        start();
    }

    public void onPause() {
        if (isPlaying()) {
            pause();
        }
    }

    public void onResume() {
        if (!isPlaying()) {
            start();
        }
    }

    public void onDestroy() {
        // Releases the media player; the view needs setVideoPath again before it can play.
        stopPlayback();
    }
}
