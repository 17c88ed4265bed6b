// STAND-IN helper of the Google Mobile Ads stand-in (not part of the real library): delivers
// the no-fill answer of every load on the main thread after a short network-like delay.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Each load of the stand-in SDK ends, after one second, in its failed-to-load callback on the
 * main thread. The delay keeps code that reloads on failure from spinning.
 */
public final class AdLoadTimer {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private AdLoadTimer() {
    }

    public static void deliver(Runnable report) {
        sHandler.postDelayed(report, 1000L);
    }

    /** Tells the listener, after the delay, that the load found no ad. */
    static void noFill(AdListener listener) {
        deliver(() -> listener.onAdFailedToLoad(new LoadAdError()));
    }
}
