// STAND-IN for the runtime-permission helper library (com.permission.check.RationaleDialog); not
// the real library. Written from the app's calls; see PermissionUtils.
package com.permission.check;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The default rationale dialog: explains that the app needs the permission; "Allow" resumes the
 * request, "Cancel" drops it.
 */
public class RationaleDialog {

    private final AlertDialog.Builder mBuilder;

    RationaleDialog(Context context, final Rationale rationale) {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle("Permission request")
                .setMessage("This app needs the permission to go on. Please allow it in the next step.")
                .setCancelable(false)
                .setPositiveButton("Allow", (dialog, which) -> rationale.resume())
                .setNegativeButton("Cancel", (dialog, which) -> rationale.cancel());
    }

    public AlertDialog show() {
        return mBuilder.show();
    }
}
