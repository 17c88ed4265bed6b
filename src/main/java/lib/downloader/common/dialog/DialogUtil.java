/*
 * Shows every value of the Language enum, in declaration order, as a list of labels in an
 * AlertDialog. The tapped row's index picks the entry from that same array, so labels and values
 * cannot fall out of step.
 */
package lib.downloader.common.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.kstake.downloader.R;
import com.obleria.downloader.widget.BaseDialogFragment;

import lib.downloader.common.language.Language;

/**
 * Choice dialogs of the settings screen.
 */
public class DialogUtil {

    /**
     * Lists every Language; a tap hands the chosen Language to onConfirm, the cancel button or
     * the back key calls onCancel.
     */
    public static void showLanguageChoice(Activity activity,
                                          final BaseDialogFragment.DialogCallback callback) {
        final Language[] languages = Language.values();
        String[] names = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            String name = languages[i].getDisplayName();
            // Only a Language with no display name of its own, SY in the enum, is labelled with
            // the localized "system" string.
            names[i] = name != null ? name : activity.getString(R.string.str_language_system);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.str_language)
                .setItems(names, (dialog, which) -> {
                    // Dismissing, unlike cancelling, does not fire the cancel listener, so a
                    // choice reaches onConfirm and never onCancel.
                    dialog.dismiss();
                    if (callback != null) {
                        // which is the row index, and rows were built in the same order as
                        // languages, e.g. row 2 hands over ZH.
                        callback.onConfirm(languages[which]);
                    }
                })
                .setNegativeButton(R.string.str_cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
