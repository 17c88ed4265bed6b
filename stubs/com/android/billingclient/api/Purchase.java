// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.Purchase); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

/**
 * One new, unacknowledged purchase (only BillingClient.deliverTestPurchase makes one).
 */
public class Purchase {

    private final String mSku;
    private final String mPurchaseToken;

    Purchase(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    @PurchaseState
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        // Fixed false, even once acknowledged; the library reads it from the purchase.
        return false;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + mSku + ", purchaseToken=" + mPurchaseToken + "}";
    }

    /** The state of a purchase as getPurchaseState reports it. */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
