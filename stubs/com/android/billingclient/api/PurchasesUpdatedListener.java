// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.PurchasesUpdatedListener); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told, on the main thread, the outcome of a billing flow: OK with the new purchases, or an error
 * code such as USER_CANCELED with null.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
