// STAND-IN for the runtime-permission helper library (com.permission.check.Rationale); not the real
// library. Written from the app's calls; see PermissionUtils.
package com.permission.check;

/**
 * A paused permission request, handed to a RationaleListener while the app explains why it
 * needs the permissions.
 */
public interface Rationale {

    /** Goes on with the request: the platform asks the user. */
    void resume();

    /** Drops the request: the target is told the current (denied) results. */
    void cancel();
}
