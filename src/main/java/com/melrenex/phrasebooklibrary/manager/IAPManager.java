/*
 * Wraps a Play Billing client that sells one in-app product and turns ads off once that product is
 * found to be bought. The constructor builds the client with a purchase listener and connects
 * right away. When setup succeeds, it queries existing purchases, and a matching product id leads
 * to purchaseSuccess. getProducts fetches details for the single configured product and hands them
 * to a caller's callback, which can pass one to purchase to start the buy flow. The result of that
 * flow comes back through the purchase listener built in the constructor, and every granting path
 * ends in purchaseSuccess.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.app.Activity;
import android.content.Context;

import androidx.core.util.Consumer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melrenex.phrasebooklibrary.activity.MainActivity;
import com.melrenex.phrasebooklibrary.data.Var;
import com.melrenex.phrasebooklibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IAPManager {

    Context thisContext;
    private static MainActivity thisApplication;
    /**
     * Built in the constructor and used by every method here. startConnection is called there but
     * finishes asynchronously, so the connection may not be ready when the constructor returns.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Replaced on each getProducts call, so only the listener of the latest request is held here.
     */
    private SkuDetailsResponseListener skuDetailsResponseListener;
    private String LOG_TAG = "IAPManager";

    public IAPManager(Context thisContext) {

        this.thisContext = thisContext;

        // Receives the outcome of each billing flow started by purchase. It is created before the
        // client because the builder needs it as its listener.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            // One shared listener serves every acknowledgement; it only logs the result, so a
            // failed acknowledgement is not retried here.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =  new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    LogUtils.log(LOG_TAG, "onAcknowledgePurchaseResponse, billingResult=" + billingResult);
                }
            };

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                LogUtils.log(LOG_TAG, "onPurchasesUpdated");
                // On OK every returned purchase is handled. A null list, a cancelled flow or any
                // other error code apart from ITEM_ALREADY_OWNED does nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    LogUtils.log(LOG_TAG, "ITEM_ALREADY_OWNED");
                    purchaseSuccess();
                }
            }

            void handlePurchase(Purchase purchase) {
                LogUtils.log(LOG_TAG, "handlePurchase");
                // Only the PURCHASED state grants the product; a pending purchase or an unknown
                // state grants nothing in this listener.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Acknowledges only once per purchase. Ads are turned off right after the
                    // request is sent, without waiting for the acknowledgement result.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    }
                    purchaseSuccess();
                }
            }
        };

        // enablePendingPurchases lets the store report deferred payments, which handlePurchase
        // then filters by state.
        billingClient = BillingClient.newBuilder(this.thisContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connecting in the constructor means the purchased check starts as soon as the manager
        // exists.
        startConnection();
    }

    /**
     * Persists the flag so ads stay off on later launches, and also updates the live ads manager.
     * It may run more than once, for example from both the startup query and a purchase update;
     * each call writes the same false value.
     */
    private void purchaseSuccess() {
        LogUtils.log(LOG_TAG, "purchaseSuccess");

        AppKeeper.settingManager.writePref(Var.SHOWADS_TAG, false);
        AppKeeper.adsManager.updateShowAds(false);

        // The logged preference read defaults to true, so a missing entry would log true.
        LogUtils.log(LOG_TAG, "settingManager: showAds="+AppKeeper.settingManager.getPrefBoolean(Var.SHOWADS_TAG, true));
        LogUtils.log(LOG_TAG, "adsManager: showAds="+AppKeeper.adsManager.getShowAds());
    }

    private void startConnection() {
        LogUtils.log(LOG_TAG, "startConnection");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup runs checkIfPurchased; a failed setup is dropped without
                // a retry.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    LogUtils.log(LOG_TAG, "onBillingSetupFinished");
                    checkIfPurchased();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; the connection is not restarted here.
                LogUtils.log(LOG_TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Asks the store for details of exactly one product, the id read from config key
     * app.iap.identifier, as a one-time in-app item.
     */
    public void getProducts(final Activity thisActivity, final Consumer<List<SkuDetails>> iAPCallback) {
        LogUtils.log(LOG_TAG, "getProducts");

        List<String> skuList = new ArrayList<> ();
        skuList.add(AppKeeper.configManager.getString("app.iap.identifier"));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        skuDetailsResponseListener =
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        LogUtils.log(LOG_TAG, "onSkuDetailsResponse");
                        // The list is passed through whatever the response code is, so the
                        // callback also runs on an error and must check the list itself.
                        iAPCallback.accept(skuDetailsList);
                    }
                };

        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Queries products already owned and calls purchaseSuccess for each one whose first product id
     * equals the configured id.
     */
    public void checkIfPurchased() {
        LogUtils.log(LOG_TAG, "In checkIfPurchased");

        PurchasesResponseListener purchasesResponseListener =  new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                LogUtils.log(LOG_TAG, "getResponseCode="+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        purchases != null) {
                    for (Purchase purchase : purchases) {
                        LogUtils.log(LOG_TAG, "purchase="+purchase);
                        LogUtils.log(LOG_TAG, "productId="+purchase.getSkus().get(0));
                        // Only the first product id of each purchase is compared. Unlike
                        // handlePurchase, the purchase state is not checked here, so any returned
                        // purchase with the matching id counts.
                        if (purchase.getSkus().get(0).equals(AppKeeper.configManager.getString("app.iap.identifier"))) {
                            LogUtils.log(LOG_TAG, "product already purchased");
                            purchaseSuccess();
                        }
                    }
                }
            }
        };

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,purchasesResponseListener);
    }

    /**
     * Opens the store's purchase screen from the given activity. The returned code only says
     * whether the flow started; the actual result arrives later in onPurchasesUpdated.
     */
    public void purchase(final Activity thisActivity, SkuDetails skuDetails) {
        LogUtils.log(LOG_TAG, "In purchase:"+skuDetails);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        int responseCode = billingClient.launchBillingFlow(thisActivity, billingFlowParams).getResponseCode();
        LogUtils.log(LOG_TAG, "purchase responseCode="+responseCode);
    }

    /**
     * Consumes every owned in-app purchase in PURCHASED state so it can be bought again. It leaves
     * the local ads preference as it is.
     */
    private void testConsumePurchase() {
        LogUtils.log(LOG_TAG, "In testConsumePurchase");

        PurchasesResponseListener purchasesResponseListener =  new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult queryPurchases, List<Purchase> purchases) {
                LogUtils.log(LOG_TAG, "In testConsumePurchase: onQueryPurchasesResponse");
                if (!purchases.isEmpty()) {

                    for (Purchase purchase : purchases) {
                        // verify the purchase.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            LogUtils.log(LOG_TAG, "purchase.getSkus()="+purchase.getSkus());
                            LogUtils.log(LOG_TAG, "purchase.getPurchaseToken()="+purchase.getPurchaseToken());

                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    LogUtils.log(LOG_TAG, "In testConsumePurchase: onConsumeResponse");
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Handle the success of the consume operation.
                                        LogUtils.log(LOG_TAG, "purchase Consumed");
                                    }
                                }
                            };
                            // Consumption is keyed by the purchase token, and each purchase gets
                            // its own listener that only logs success.
                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                }
            }
        };

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,purchasesResponseListener);
    }
}
