/*
 * Builds a configurable confirm dialog. Builder writes the texts, flags and callbacks straight
 * into one ConfirmDialog and applies cancelability at build(). show() attaches the dialog to the
 * activity behind the given context. initView turns the stored values into visible views once the
 * layout is inflated, then wires the two buttons. mResultSent keeps a cancel from following a
 * confirm or another cancel, whether the cancel comes from the button, the back key or a touch
 * outside.
 */
package com.obleria.downloader.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.kstake.downloader.R;

/**
 * Confirm / cancel dialog. Texts are String or string resource ids; a null title, cancel text or
 * notice hides that view. With editable set, the message is the initial text of an input whose
 * text is handed to onConfirm. With a rating listener, a five-star bar reports each change. With a
 * notice, a check box is shown whose state goes to the choice callback on confirm.
 */
public class ConfirmDialog extends BaseDialogFragment {

    private static final String TAG_CONFIRM_DIALOG = "confirm_dialog";

    /**
     * Used only by show(); without setContext the dialog is never shown, because dialogShow finds
     * no activity for a null context.
     */
    private Context mContext;
    private Object mTitle;
    private Object mMessage;
    private Object mConfirmText;
    private Object mCancelText;
    private Object mNotice;
    private boolean mEditable;
    private DialogCallback mCallback;
    private ChoiceCallback mChoiceCallback;
    private RatingListener mRatingListener;
    /**
     * Set by the first outcome; after that sendCancel reports nothing.
     */
    private boolean mResultSent;

    public interface ChoiceCallback {
        void onChoice(boolean checked);
    }

    public interface RatingListener {
        void onRatingChanged(float rating);
    }

    public void show() {
        dialogShow(mContext, this, TAG_CONFIRM_DIALOG);
    }

    @Override
    public int getInflateResource() {
        return R.layout.confirm_dialog;
    }

    @Override
    public void initView() {
        TextView titleTv = findView(R.id.tv_dialog_title);
        TextView messageTv = findView(R.id.tv_dialog_message);
        EditText inputEt = findView(R.id.et_dialog_input);
        RatingBar ratingBar = findView(R.id.rb_dialog_rating);
        CheckBox noticeCb = findView(R.id.cb_dialog_notice);
        TextView confirmTv = findView(R.id.tv_dialog_confirm);
        TextView cancelTv = findView(R.id.tv_dialog_cancel);

        setText(titleTv, mTitle);
        if (mEditable) {
            messageTv.setVisibility(View.GONE);
            inputEt.setVisibility(View.VISIBLE);
            // toText turns a resource id or any object into text; an id of 0 or a null message
            // leaves the input empty.
            CharSequence text = toText(mMessage);
            inputEt.setText(text);
            if (text != null) {
                // Places the cursor after the initial text, e.g. at index 5 for "hello", so typing
                // appends.
                inputEt.setSelection(text.length());
            }
        } else {
            inputEt.setVisibility(View.GONE);
            setText(messageTv, mMessage);
        }
        if (mRatingListener != null) {
            ratingBar.setVisibility(View.VISIBLE);
            // The rating is reported whether the user or code changed it, since fromUser is not
            // checked.
            ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) ->
                    mRatingListener.onRatingChanged(rating));
        } else {
            ratingBar.setVisibility(View.GONE);
        }
        // A null notice hides the check box, which also keeps the choice callback from running on
        // confirm.
        setText(noticeCb, mNotice);
        // Without a custom text, each button keeps the layout's own label.
        if (mConfirmText != null) {
            confirmTv.setText(toText(mConfirmText));
        }
        if (mCancelText != null) {
            cancelTv.setText(toText(mCancelText));
        }
        // A dialog that cannot be cancelled only offers its confirm button.
        cancelTv.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);

        confirmTv.setOnClickListener(v -> {
            // The flag is set before dismissing, so a cancel path reached afterwards cannot report
            // a second result.
            mResultSent = true;
            dismissAllowingStateLoss();
            // The choice is delivered before onConfirm, and only when a notice was shown.
            if (mChoiceCallback != null && noticeCb.getVisibility() == View.VISIBLE) {
                mChoiceCallback.onChoice(noticeCb.isChecked());
            }
            if (mCallback != null) {
                // Only an editable dialog passes data, namely the input's current text, which may
                // be empty; otherwise the data is null.
                mCallback.onConfirm(mEditable ? inputEt.getText().toString() : null);
            }
        });
        cancelTv.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            sendCancel();
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back key or a touch outside counts as cancel.
        sendCancel();
    }

    private void sendCancel() {
        if (mResultSent) {
            return;
        }
        mResultSent = true;
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    private CharSequence toText(Object text) {
        if (text instanceof Integer) {
            int resId = (Integer) text;
            // A resource id of 0 counts as no text, so the view is hidden rather than looked up;
            // requireContext needs the dialog attached.
            return resId == 0 ? null : requireContext().getString(resId);
        }
        // Any other object, such as a String, is shown by its toString().
        return text == null ? null : text.toString();
    }

    private void setText(TextView view, Object text) {
        CharSequence value = toText(text);
        if (value == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(value);
        }
    }

    public static class Builder {
        private final ConfirmDialog mDialog = new ConfirmDialog();
        /**
         * Applied at build() via setCancelable, which also decides whether the cancel button is
         * shown.
         */
        private boolean mCancelable = true;

        public Builder setContext(Context context) {
            mDialog.mContext = context;
            return this;
        }

        public Builder setTitle(Object title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setMessage(Object message) {
            mDialog.mMessage = message;
            return this;
        }

        public Builder setConfirmText(Object confirmText) {
            mDialog.mConfirmText = confirmText;
            return this;
        }

        public Builder setCancelText(Object cancelText) {
            mDialog.mCancelText = cancelText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCallback(DialogCallback callback) {
            mDialog.mCallback = callback;
            return this;
        }

        public Builder setChoiceCallback(ChoiceCallback choiceCallback) {
            mDialog.mChoiceCallback = choiceCallback;
            return this;
        }

        public Builder setNotice(Object notice) {
            mDialog.mNotice = notice;
            return this;
        }

        public Builder setEditable(boolean editable) {
            mDialog.mEditable = editable;
            return this;
        }

        public Builder setRatingListener(RatingListener ratingListener) {
            mDialog.mRatingListener = ratingListener;
            return this;
        }

        public ConfirmDialog build() {
            mDialog.setCancelable(mCancelable);
            return mDialog;
        }
    }
}
