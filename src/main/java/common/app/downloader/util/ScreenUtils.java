package common.app.downloader.util;

import android.view.View;
import android.view.Window;

/**
 * Screen mode helpers for the media viewer.
 */
public class ScreenUtils {

    /**
     * Immersive full screen: status and navigation bars hidden until the user swipes them in.
     */
    public static void applyFullScreen(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags lay content out behind the bars, so it does not shift when they appear.
        // STICKY hides swiped-in bars again by itself.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
