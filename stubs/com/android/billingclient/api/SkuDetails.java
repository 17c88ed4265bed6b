// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.SkuDetails); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

/**
 * The store listing of one SKU: its id and price.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
