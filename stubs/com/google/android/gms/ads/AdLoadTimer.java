// STAND-IN helper of the Google Mobile Ads stand-in (not part of the real library): delivers
// the no-fill answer of every load on the main thread after a short network-like delay.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Package helper: each load of the stand-in SDK ends, after {@link #LOAD_DELAY_MS}, in its
 * failed-to-load callback on the main thread. The delay stands for the network round trip and
 * keeps code that reloads on failure from spinning.
 */
public final class AdLoadTimer {

    /** Time a stand-in load takes before it reports no fill. */
    public static final long LOAD_DELAY_MS = 1000L;

    private static Handler sHandler;

    private AdLoadTimer() {
    }

    /** Runs the failure report on the main thread after the load delay. */
    public static void deliver(Runnable report) {
        synchronized (AdLoadTimer.class) {
            if (sHandler == null) {
                sHandler = new Handler(Looper.getMainLooper());
            }
        }
        sHandler.postDelayed(report, LOAD_DELAY_MS);
    }
}
