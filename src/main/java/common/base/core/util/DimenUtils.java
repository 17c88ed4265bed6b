/*
 * Reads screen width, height and density from the system-wide display metrics, and converts dp to
 * pixels with them.
 */
package common.base.core.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion, from the system display metrics.
 */
public class DimenUtils {

    private DimenUtils() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * metrics().density + 0.5F);
    }
}
