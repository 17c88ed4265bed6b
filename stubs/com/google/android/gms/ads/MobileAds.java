// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK start. The stand-in has one adapter, itself, READY at once; it serves no ads.
 */
public class MobileAds {

    static final String ADAPTER_NAME = "com.google.android.gms.ads.MobileAds";

    private MobileAds() {
    }

    /**
     * Reports completion to the listener on the main thread (posted, never inline).
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        final Map<String, AdapterStatus> map = new HashMap<>();
        map.put(ADAPTER_NAME, new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public String getDescription() {
                return "Stand-in ads SDK (never fills)";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        });
        final Map<String, AdapterStatus> statusMap = Collections.unmodifiableMap(map);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(
                    new InitializationStatus() {
                        @Override
                        public Map<String, AdapterStatus> getAdapterStatusMap() {
                            return statusMap;
                        }
                    }));
        }
    }
}
