package com.obleria.downloader.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.kstake.downloader.R;

/**
 * Asks before leaving a screen: cancel ("stay") goes to onCancel, confirm ("exit") to onConfirm.
 * Dismissing it with the back key or a touch outside only closes the dialog.
 */
public class ExitDialog extends BaseDialogFragment {

    private static final String TAG_EXIT_DIALOG = "exit_dialog";
    private static final String KEY_EXIT_TYPE = "key_exit_type";

    private DialogCallback mCallback;

    /**
     * @param type kept in the arguments as the kind of screen being left (1 = web page)
     */
    public static ExitDialog show(Context context, int type, DialogCallback callback) {
        ExitDialog dialog = new ExitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EXIT_TYPE, type);
        dialog.setArguments(bundle);
        // The callback is a plain field, unlike type in the arguments.
        dialog.mCallback = callback;
        dialogShow(context, dialog, TAG_EXIT_DIALOG);
        return dialog;
    }

    @Override
    public int getInflateResource() {
        return R.layout.exit_dialog;
    }

    @Override
    public void initView() {
        TextView cancelTv = findView(R.id.tv_dialog_cancel);
        TextView confirmTv = findView(R.id.tv_dialog_confirm);
        cancelTv.setOnClickListener(v -> {
            // Dismissed first in both branches, then the callback runs. Back or an outside touch
            // calls neither callback.
            dismissAllowingStateLoss();
            if (mCallback != null) {
                mCallback.onCancel();
            }
        });
        confirmTv.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mCallback != null) {
                mCallback.onConfirm(null);
            }
        });
    }
}
