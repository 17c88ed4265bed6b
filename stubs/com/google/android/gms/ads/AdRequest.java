// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest); not the real library.
// Only the members this app calls. The stand-in SDK never fills a request.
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
