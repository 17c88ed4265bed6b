// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest); not the real library.
// Only the members this app calls. A banner request gets a placeholder; full-screen ones never fill.
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in keeps no targeting data.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
