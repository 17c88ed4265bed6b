package util;

import android.content.Context;
import android.content.res.Resources;

import lib.core.common.init.AppInitializer;

/**
 * String resources (optionally formatted) and px to dp conversion.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int resId, Object... args) {
        return getString(AppInitializer.getContext(), resId, args);
    }

    public static String getString(Context context, int resId, Object... args) {
        if (args == null || args.length == 0) {
            return context.getString(resId);
        }
        return context.getString(resId, args);
    }

    public static int px2dp(float px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density + 0.5F);
    }
}
