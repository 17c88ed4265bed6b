// STAND-IN for the runtime-permission helper library (com.permission.check.RationaleListener); not
// the real library. Written from the app's calls; see PermissionUtils.
package com.permission.check;

/**
 * Told when the platform advises explaining a permission before asking again.
 */
public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
