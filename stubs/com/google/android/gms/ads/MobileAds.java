// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK start. The stand-in has one adapter, itself, READY at once; it serves no ads.
 */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * Reports completion to the listener on the main thread (posted, never inline).
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final Map<String, AdapterStatus> map = new HashMap<>();
        map.put("com.google.android.gms.ads.MobileAds", new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public String getDescription() {
                return "Stand-in ads SDK (placeholder banners, full-screen ads never fill)";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> map));
    }
}
