package lib.core.framework.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Paints the status bar. A colour given without alpha (e.g. 0x2B2B2B) is taken as opaque.
     *
     * @param lightIcons true for light (white) status bar icons over a dark colour, false for
     *                   dark icons over a light colour (API 23+)
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightIcons) {
        // setStatusBarColor exists only from API 21; older versions are left unchanged.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Alpha 0 is read as "no alpha given": 0x2B2B2B becomes 0xFF2B2B2B. A fully transparent
        // colour can't be requested this way.
        if (Color.alpha(color) == 0) {
            color |= 0xFF000000;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and bar backgrounds drawn by the window, or the
        // colour is not shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light-status-bar bit is changed; other visibility flags are kept.
            int flags = decor.getSystemUiVisibility();
            if (lightIcons) {
                // LIGHT_STATUS_BAR means dark icons, so light icons clear it.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
