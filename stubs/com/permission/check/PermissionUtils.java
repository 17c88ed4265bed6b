// STAND-IN for a runtime-permission helper library (com.permission.check.PermissionUtils, in the
// manner of AndPermission 1.x, whose published build needs the old support library); not the
// real library. Written from the app's calls. It checks and asks through the platform's own
// permission API (ContextCompat.checkSelfPermission, Fragment.requestPermissions).
package com.permission.check;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, request, sort the answer, explain.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Whether every one of the permissions is granted (always true below Android 6).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a request whose answer reaches the fragment's onRequestPermissionsResult.
     */
    public static Request with(Fragment fragment) {
        return new Request(fragment);
    }

    /**
     * Sorts the platform's answer: onSucceed with the granted list when nothing is denied,
     * otherwise onFailed with the denied list. An empty answer (an interrupted request) counts
     * as failed.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty() && !granted.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    /**
     * Whether the user chose "don't ask again" for any of the denied permissions: the platform
     * would no longer show its dialog, only the app's settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The default dialog explaining a paused request; show() it.
     */
    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }
}
