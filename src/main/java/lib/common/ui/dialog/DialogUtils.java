package lib.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Simple message dialogs.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows a message with one button (text from buttonRes) that closes it.
     *
     * @param showCancel also show a cancel button
     * @param cancelable whether back or a touch outside closes it
     */
    public static AlertDialog show(Context context, CharSequence message, int buttonRes,
                                   boolean showCancel, boolean cancelable) {
        // Both buttons get a null listener, so either one only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonRes, null)
                .setCancelable(cancelable);
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        // Touch-outside is set on the created dialog so that it follows cancelable just like the
        // back key.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
