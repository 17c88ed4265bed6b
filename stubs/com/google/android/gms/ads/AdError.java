// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.AdError); not the real library.
// Only the members this app calls.
package com.google.android.gms.ads;

/**
 * An error reported by the ads SDK: a code, a message and the domain that raised it.
 */
public class AdError {

    public static final String UNDEFINED_DOMAIN = "undefined";

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDomain() {
        return mDomain;
    }

    @Override
    public String toString() {
        return "{ Code: " + mCode + ", Message: " + mMessage + ", Domain: " + mDomain + " }";
    }
}
