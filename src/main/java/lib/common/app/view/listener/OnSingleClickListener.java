package lib.common.app.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through and drops further clicks arriving within
 * MIN_CLICK_INTERVAL ms (double taps).
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Starts one interval in the past so the first click always passes: at now = 0, 0 - (-500) =
     * 500, which is not below 500.
     */
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        // uptimeMillis is not changed when the user sets the wall clock, so gaps between clicks
        // stay true.
        long now = SystemClock.uptimeMillis();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
