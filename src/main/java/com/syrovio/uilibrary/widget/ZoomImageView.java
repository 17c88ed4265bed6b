package com.syrovio.uilibrary.widget;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable image view: pinch or double-tap to zoom, drag to pan (PhotoView's attacher does the
 * gestures). Works inside a HackyViewPager.
 */
public class ZoomImageView extends PhotoView {

    /**
     * This is the only constructor, so inflating this view from layout XML would fail.
     */
    public ZoomImageView(Context context) {
        super(context);
    }
}
