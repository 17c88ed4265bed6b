// STAND-IN helper of the Google Mobile Ads stand-in (not part of the real library): delivers
// the answer of every load on the main thread after a short network-like delay.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Each load of the stand-in SDK is answered after one second on the main thread: a banner
 * loads, a full-screen ad finds no fill. The delay keeps code that reloads on failure from
 * spinning.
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
