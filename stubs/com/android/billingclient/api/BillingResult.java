// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.BillingResult); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

/**
 * The response code and debug message of a billing call.
 */
public final class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + mResponseCode + ", debugMessage=" + mDebugMessage + "}";
    }
}
