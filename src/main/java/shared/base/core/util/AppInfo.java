package shared.base.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import lib.core.common.init.AppInitializer;

/**
 * Information about this app's own package.
 */
public class AppInfo {

    /** The versionName from this app's package info, or "" if it cannot be read. */
    public static String getVersionName() {
        Context context = AppInitializer.getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
