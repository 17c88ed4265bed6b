// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.BillingResult); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

/**
 * The response code and debug message of a billing call.
 */
public final class BillingResult {

    private int mResponseCode;
    private String mDebugMessage = "";

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + mResponseCode + ", debugMessage=" + mDebugMessage + "}";
    }

    public static class Builder {
        private int mResponseCode;
        private String mDebugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            mDebugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.mResponseCode = mResponseCode;
            result.mDebugMessage = mDebugMessage;
            return result;
        }
    }
}
