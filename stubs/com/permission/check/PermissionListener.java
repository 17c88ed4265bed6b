// STAND-IN for the runtime-permission helper library's result listener (com.permission.check);
// not the real library. Written from the app's calls; see PermissionUtils.
package com.permission.check;

import java.util.List;

/**
 * The answer to a permission request, from PermissionUtils.onRequestPermissionsResult.
 */
public interface PermissionListener {

    /** Every requested permission is granted. */
    void onSucceed(int requestCode, List<String> grantPermissions);

    /** At least one requested permission is denied; the list holds the denied ones. */
    void onFailed(int requestCode, List<String> deniedPermissions);
}
