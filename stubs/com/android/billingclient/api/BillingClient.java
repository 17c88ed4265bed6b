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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The client of the (stand-in) Play billing service. All listeners are called on the main thread.
 */
public class BillingClient {

    /** Response codes of billing calls. */
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Kinds of SKU. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Price every stand-in SKU is listed at. */
    static final String STAND_IN_PRICE = "US$1.99";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CLOSED = 3;

    /* The stand-in Play account, shared by all clients; changed only through deliverTestPurchase. */
    private static final Map<String, String> sTokenToSku = new HashMap<>();
    private static final Set<String> sAcknowledgedTokens = new HashSet<>();
    private static BillingClient sLastConnected;

    private final Context mContext;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Connects to the billing service; the listener is told OK on the main thread.
     */
    public void startConnection(final BillingClientStateListener listener) {
        if (mState == STATE_CLOSED) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.")));
            return;
        }
        mState = STATE_CONNECTED;
        synchronized (BillingClient.class) {
            sLastConnected = this;
        }
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return mState == STATE_CONNECTED;
    }

    public void endConnection() {
        mState = STATE_CLOSED;
        synchronized (BillingClient.class) {
            if (sLastConnected == this) {
                sLastConnected = null;
            }
        }
    }

    /**
     * Lists every requested SKU, at the stand-in price, with the requested type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("price", STAND_IN_PRICE);
                json.put("price_amount_micros", 1990000L);
                json.put("price_currency_code", "USD");
                json.put("title", sku);
                json.put("description", sku);
                list.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.ERROR, e.getMessage()), null));
            return;
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * Opens the (stand-in) purchase screen. The user never pays: the purchases listener is told
     * USER_CANCELED, or ITEM_ALREADY_OWNED when a test has already bought that SKU.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            BillingResult result = disconnected();
            post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        String sku = params.getSkuDetails().getSku();
        boolean owned;
        synchronized (BillingClient.class) {
            owned = sTokenToSku.containsValue(sku);
        }
        if (owned) {
            final BillingResult result = result(BillingResponseCode.ITEM_ALREADY_OWNED,
                    "Item is already owned.");
            post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Acknowledges a purchase that a test delivered; any other token is refused.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        final BillingResult result;
        synchronized (BillingClient.class) {
            if (sTokenToSku.containsKey(params.getPurchaseToken())) {
                sAcknowledgedTokens.add(params.getPurchaseToken());
                result = result(BillingResponseCode.OK, "");
            } else {
                result = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
            }
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * FOR TESTS ONLY; the app never calls it. Buys {@code sku} on the stand-in Play account and
     * hands the new, unacknowledged purchase (state PURCHASED) to the purchases listener of the
     * client that connected last, at once; call it on the main thread.
     *
     * @return the purchase handed over
     * @throws IllegalStateException when no client is connected
     */
    public static Purchase deliverTestPurchase(String sku) {
        BillingClient client;
        Purchase purchase;
        synchronized (BillingClient.class) {
            client = sLastConnected;
            if (client == null || !client.isReady()) {
                throw new IllegalStateException("No connected BillingClient to deliver a purchase to");
            }
            String token = "stand-in-token-" + UUID.randomUUID();
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.STAND-IN-" + (sTokenToSku.size() + 1));
                json.put("packageName", client.mContext.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", token);
                json.put("acknowledged", false);
                purchase = new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            sTokenToSku.put(token, sku);
        }
        client.mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase));
        return purchase;
    }

    /**
     * FOR TESTS ONLY: whether the purchase with this token has been acknowledged.
     */
    public static synchronized boolean isTestPurchaseAcknowledged(String purchaseToken) {
        return sAcknowledgedTokens.contains(purchaseToken);
    }

    /**
     * FOR TESTS ONLY: forgets every purchase a test made, so the next test starts unpaid.
     */
    public static synchronized void resetTestPurchases() {
        sTokenToSku.clear();
        sAcknowledgedTokens.clear();
        sLastConnected = null;
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchasesEnabled;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!mPendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable "
                        + "this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(mContext, mListener);
        }
    }
}
