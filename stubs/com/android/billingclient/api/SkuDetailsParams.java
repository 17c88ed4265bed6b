// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.SkuDetailsParams); not the real
// library. Only the members this app calls. It answers unpaid; only a test may make a purchase.
package com.android.billingclient.api;

import java.util.List;

/**
 * Which SKUs querySkuDetailsAsync should describe.
 */
public class SkuDetailsParams {

    private final List<String> mSkusList;

    private SkuDetailsParams(List<String> skusList) {
        mSkusList = skusList;
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkusList;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        /** The stand-in lists every SKU the same way, whatever its type. */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList);
        }
    }
}
