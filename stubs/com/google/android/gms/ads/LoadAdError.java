// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.LoadAdError); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

/**
 * The error handed to the failed-to-load callbacks.
 */
public class LoadAdError extends AdError {

    static final String SDK_DOMAIN = "com.google.android.gms.ads";

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error every load of the stand-in SDK ends with: no ad to show. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                "No fill (stand-in ads SDK never serves ads).", SDK_DOMAIN);
    }
}
