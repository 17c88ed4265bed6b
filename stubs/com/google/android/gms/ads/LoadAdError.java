// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.LoadAdError); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

/**
 * The error handed to the failed-to-load callbacks (the stand-in only ever reports no fill).
 */
public class LoadAdError extends AdError {
}
