// STAND-IN for Google Play Billing Library 3.x (com.android.billingclient.api.BillingClient); not
// the real library. Only the members this app calls, plus test-only hooks marked so.
// It answers unpaid: the connection succeeds, SKU details come back for the requested SKUs, and
// every billing flow ends with USER_CANCELED (no purchase). Only a test's own call of
// deliverTestPurchase(sku) makes a purchase; nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The client of the (stand-in) Play billing service. All listeners are called on the main thread.
 */
public class BillingClient {

    /** Response codes of billing calls. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Kinds of SKU. */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /* The stand-in Play account, shared by all clients; changed only through deliverTestPurchase. */
    private static final Set<String> sOwnedSkus = new HashSet<>();
    private static final Set<String> sAcknowledgedTokens = new HashSet<>();
    private static BillingClient sLastConnected;

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects to the billing service; the listener is told OK. */
    public void startConnection(final BillingClientStateListener listener) {
        synchronized (BillingClient.class) {
            sLastConnected = this;
        }
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /** Lists every requested SKU at the stand-in price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Every requested SKU comes back at one fixed price, even one the store doesn't know;
            // Play leaves unknown SKUs out of the list.
            list.add(new SkuDetails(sku, "US$1.99"));
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * Opens the (stand-in) purchase screen. The user never pays: the purchases listener is told
     * USER_CANCELED, or ITEM_ALREADY_OWNED when a test has already bought that SKU.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean owned;
        synchronized (BillingClient.class) {
            owned = sOwnedSkus.contains(params.getSkuDetails().getSku());
        }
        BillingResult result = owned
                ? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(result, null));
        return owned ? result : new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            sAcknowledgedTokens.add(params.getPurchaseToken());
        }
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * FOR TESTS ONLY; the app never calls it. Buys {@code sku} on the stand-in Play account and
     * hands the new, unacknowledged purchase to the purchases listener of the client that
     * connected last, at once; call it on the main thread.
     *
     * @throws IllegalStateException when no client is connected
     */
    public static Purchase deliverTestPurchase(String sku) {
        BillingClient client;
        Purchase purchase = new Purchase(sku, "stand-in-token-" + UUID.randomUUID());
        synchronized (BillingClient.class) {
            client = sLastConnected;
            if (client == null) {
                throw new IllegalStateException("No connected BillingClient to deliver a purchase to");
            }
            sOwnedSkus.add(sku);
        }
        client.mPurchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        return purchase;
    }

    /** FOR TESTS ONLY: whether the purchase with this token has been acknowledged. */
    public static synchronized boolean isTestPurchaseAcknowledged(String purchaseToken) {
        return sAcknowledgedTokens.contains(purchaseToken);
    }

    /** FOR TESTS ONLY: forgets every purchase a test made, so the next test starts unpaid. */
    public static synchronized void resetTestPurchases() {
        sOwnedSkus.clear();
        sAcknowledgedTokens.clear();
        sLastConnected = null;
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Neither a missing listener nor a skipped enablePendingPurchases() throws here, unlike
         * the library, whose build() rejects both.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
