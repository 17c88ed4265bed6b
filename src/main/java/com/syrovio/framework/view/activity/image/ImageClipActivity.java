/*
 * Crop screen that reads an image path and a clip type from the intent and shows the file in a
 * ClipPhotoLayout. On confirm it returns the result of clipBitmap under "key_intent_url" with
 * RESULT_OK. The return button finishes without setting a result.
 */
package com.syrovio.framework.view.activity.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.kstake.downloader.R;

import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.uilibrary.clipphotoview.ClipPhotoLayout;

/**
 * 图片裁剪activity
 *
 */
public class ImageClipActivity extends BaseActivity {
    private TextView mConfirm, mReturn;
    private ClipPhotoLayout mClipPhotoLayout;
    private String mImagePath = "";
    private int type;
    private Context mActivity;

    private void initView() {
        mReturn = (TextView) findViewById(R.id.clip_photo_return_tv);
        mConfirm = (TextView) findViewById(R.id.clip_photo_confirm_tv);

        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_intent_url", mClipPhotoLayout.clipBitmap());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mClipPhotoLayout = (ClipPhotoLayout) findViewById(R.id.clip_photo_layout);
        // The clip type has to be read from the intent before initView runs, because it chooses
        // the clip view added here.
        mClipPhotoLayout.addClipView(type);
        Glide.with(mActivity).load("file://" + mImagePath).into(mClipPhotoLayout.getmPhotoView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_clip_layout);
        // The same key carries the input path here and the clip result back on confirm.
        mImagePath = getIntent().getStringExtra("key_intent_url");
        type = getIntent().getIntExtra("key_clip_type", 0);
        mActivity = this;
        initView();
    }
}
