// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.SkuDetailsResponseListener); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told, on the main thread, the result of BillingClient.querySkuDetailsAsync.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
