// STAND-IN for Google Mobile Ads SDK
// (com.google.android.gms.ads.initialization.OnInitializationCompleteListener); not the real library.
package com.google.android.gms.ads.initialization;

/**
 * Told once, on the main thread, when MobileAds.initialize has finished.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
