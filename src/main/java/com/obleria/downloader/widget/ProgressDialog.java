package com.obleria.downloader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.kstake.downloader.R;

/**
 * A small modal spinner with one line of text; show, isShowing and dismiss are the Dialog's own.
 */
public class ProgressDialog extends Dialog {

    private final TextView mContentTv;

    public ProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        // Neither back nor an outside touch closes it. Only dismiss() does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mContentTv = findViewById(R.id.tv_progress_content);
    }

    /**
     * @param content a String or a string resource id
     */
    public ProgressDialog setContent(Object content) {
        if (content instanceof Integer) {
            // An Integer is taken as a string resource id. Null clears the text.
            mContentTv.setText((Integer) content);
        } else {
            mContentTv.setText(content == null ? null : content.toString());
        }
        return this;
    }
}
