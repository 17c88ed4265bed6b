// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.AcknowledgePurchaseResponseListener); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

/**
 * Told, on the main thread, the result of BillingClient.acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
