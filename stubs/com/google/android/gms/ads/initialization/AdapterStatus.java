// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.initialization.AdapterStatus);
// not the real library. Only the members this app calls.
package com.google.android.gms.ads.initialization;

/**
 * The start state of one mediation adapter.
 */
public interface AdapterStatus {

    enum State {
        READY
    }

    State getInitializationState();

    String getDescription();

    int getLatency();
}
