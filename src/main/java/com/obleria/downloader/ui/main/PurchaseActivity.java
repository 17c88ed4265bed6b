/*
 * Base activity that sells in-app products through Google Play Billing: it connects, fetches the
 * details of the VIP product, launches the purchase flow and records owned products as boolean
 * preferences keyed by SKU. onResume connects whenever details are missing; confirmPurchase either
 * launches the flow at once or reconnects and relies on mClickedPurchase so the details callback
 * launches it when the details arrive. Completed purchases come in through the client listener and
 * are acknowledged, and each flag is set only after a successful acknowledgment. purchase is the
 * public entry point and asks for confirmation first.
 */
package com.obleria.downloader.ui.main;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import common.base.core.manager.MemoryManager;
import com.base.kit.util.log.AppLogger;
import lib.core.common.init.AppInitializer;
import common.downloader.app.util.AdConfig;

import com.syrovio.framework.view.activity.ScrollActivity;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.MainActivity;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.kstake.downloader.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PurchaseActivity extends ScrollActivity {

    private BillingClient billingClient;

    private SkuDetails mSkuDetails;

    /**
     * Set when the user asks to buy and cleared in onResume, so the flow launches on its own only
     * if details arrive after a request made in this visit.
     */
    private boolean mClickedPurchase;

    /**
     * Only PURCHASED purchases are processed; PENDING ones are only logged, and a purchase already
     * acknowledged causes no change here.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AppLogger.tag("InsDownload").e(" handlePurchase:" + purchase);
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        billingResult -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // A VIP purchase sets its flag and shows a claim dialog whose
                                // confirm opens MainActivity; the extra SKU only sets its own
                                // flag.
                                if (purchase.getSku().equals(AdConfig.getVipSku())) {
                                    MemoryManager.getInstance().getPreferences().put(AdConfig.getVipSku(), true);
                                    InsApplication.getInsApplication().showClaimDialog(this, R.string.text_vip_title, R.string.text_vip_content, new BaseDialogFragment.DialogCallback() {
                                        @Override
                                        public void onConfirm(@Nullable Object bean) {
                                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                } else if (purchase.getSku().equals(AdConfig.getExtraSku())) {
                                    MemoryManager.getInstance().getPreferences().put(AdConfig.getExtraSku(), true);
                                }
                            }
                            AppLogger.tag("InsDownload").e("onAcknowledgePurchaseResponse:" + billingResult);
                        });
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            AppLogger.tag("InsDownload").e(" handlePurchase:" + purchase);
        }
    }

    private void initBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // An already-owned result is recorded as the VIP product being owned.
                        MemoryManager.getInstance().getPreferences().put(AdConfig.getVipSku(), true);
                    }
                    AppLogger.tag("InsDownload").e(" billingResult:" + billingResult + "purchases:" + purchases + "DebugMessage:" + billingResult.getDebugMessage());
                })
                .enablePendingPurchases()
                .build();
        // Each call builds a new client and connects it; both onResume and confirmPurchase can
        // call this.
        billingClient.startConnection(
                new BillingClientStateListener() {

                    @Override
                    public void onBillingServiceDisconnected() {
                        AppLogger.tag("InsDownload").e(" onBillingServiceDisconnected ");
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            AppLogger.tag("InsDownload").e(" onBillingSetupFinished: OK");
                            // Only the VIP SKU is queried, as an INAPP product, so mSkuDetails
                            // only ever holds VIP details and every flow launched here buys that
                            // product.
                            List<String> list=new ArrayList<>();
                            list.add(AdConfig.getVipSku());
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(list).setType(BillingClient.SkuType.INAPP);
                            billingClient.querySkuDetailsAsync(
                                    params.build(),
                                    (skuResult, skuDetailsList) -> {
                                        if (skuResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                && skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku = skuDetails.getSku();
                                                String price = skuDetails.getPrice();
                                                if (AdConfig.getVipSku().equals(sku)) {
                                                    mSkuDetails = skuDetails;
                                                    // If the user already asked to buy, the flow starts
                                                    // as soon as the details arrive.
                                                    if (mClickedPurchase) {
                                                        confirmPurchase();
                                                    }
                                                    AppLogger.tag("InsDownload").e("onSkuDetailsResponse Once Price:" + price);
                                                }
                                            }
                                        } else {
                                            if (mClickedPurchase) {
                                                // The failure tip shows only when the user asked to
                                                // buy; background connects from onResume fail
                                                // silently apart from the log.
                                                AppInitializer.getInstance().show(AdConfig.formatString(R.string.tip_use_latest, "GooglePlay"));
                                            }
                                        }
                                    });
                        } else {
                            if (mClickedPurchase) {
                                AppInitializer.getInstance().show(AdConfig.formatString(R.string.tip_use_latest, "GooglePlay"));
                            }
                            AppLogger.tag("InsDownload").e(" onBillingSetupFinished: " + billingResult.getResponseCode());
                        }
                    }
                });
    }

    /**
     * Shows the querying tip on every call; without details it reconnects, and the details
     * callback then calls back here to launch the flow.
     */
    public void confirmPurchase() {
        mClickedPurchase = true;
        AppInitializer.getInstance().show(R.string.tip_is_querying);
        if (mSkuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails).build();
            BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);
            AppLogger.tag("InsDownload").e("purchase:" + responseCode.getResponseCode() + responseCode.getDebugMessage());
        } else {
            initBilling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mClickedPurchase = false;
        if (mSkuDetails == null) {
            initBilling();
        }
    }

    public void purchase() {
        InsApplication.getInsApplication().showConfirmDialog(this, R.string.text_purchase_content, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(@Nullable Object bean) {
                confirmPurchase();
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
