// STAND-IN for the runtime-permission helper library (com.permission.check.Request); not the real
// library. Written from the app's calls; see PermissionUtils.
package com.permission.check;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A permission request for a fragment: with(fragment).permission(..).requestCode(..)
 * .rationale(..).send(). The answer reaches the fragment's onRequestPermissionsResult, which
 * hands it to PermissionUtils.onRequestPermissionsResult.
 */
public class Request implements Rationale {

    private final Fragment mFragment;
    private String[] mPermissions = new String[0];
    private int mRequestCode;
    private RationaleListener mRationaleListener;
    private String[] mDeniedPermissions = new String[0];

    Request(Fragment fragment) {
        mFragment = fragment;
    }

    public Request permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public Request requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        mRationaleListener = listener;
        return this;
    }

    /**
     * Asks the platform for the permissions not yet granted. When all are granted already, the
     * fragment is told at once that they are; when the platform advises a rationale and a
     * RationaleListener is set, the listener decides (resume or cancel).
     */
    public void send() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliverCurrentResults();
            return;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mFragment.requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        mDeniedPermissions = denied.toArray(new String[0]);
        if (mDeniedPermissions.length == 0) {
            deliverCurrentResults();
            return;
        }
        boolean showRationale = false;
        for (String permission : mDeniedPermissions) {
            if (mFragment.shouldShowRequestPermissionRationale(permission)) {
                showRationale = true;
                break;
            }
        }
        if (showRationale && mRationaleListener != null) {
            mRationaleListener.showRequestPermissionRationale(mRequestCode, this);
        } else {
            resume();
        }
    }

    @Override
    public void resume() {
        if (mDeniedPermissions.length == 0) {
            deliverCurrentResults();
        } else {
            mFragment.requestPermissions(mDeniedPermissions, mRequestCode);
        }
    }

    @Override
    public void cancel() {
        deliverCurrentResults();
    }

    /** Tells the fragment the present grant state of every asked permission. */
    private void deliverCurrentResults() {
        int[] results = new int[mPermissions.length];
        for (int i = 0; i < mPermissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(mFragment.requireContext(), mPermissions[i]);
        }
        mFragment.onRequestPermissionsResult(mRequestCode, mPermissions, results);
    }
}
