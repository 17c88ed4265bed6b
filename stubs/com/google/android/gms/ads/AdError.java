// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdError); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

/**
 * An error reported by the ads SDK. The app reads nothing from it.
 */
public class AdError {
}
