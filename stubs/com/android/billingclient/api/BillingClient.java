// Stand-in for Google Play Billing (com.android.billingclient, not served here). It answers unpaid:
// it connects, offers each product asked for, and a launched purchase flow ends with no purchase.
// Purchase queries return only what a test's own recordPurchaseForTest call recorded. Only the
// members the app calls, plus the test calls below.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean serviceAvailable = true;

    /** Test call: records a bought product; its acknowledgement will answer the given code. */
    public static void recordPurchaseForTest(String sku, boolean acknowledged, int acknowledgeResponseCode) {
        purchases.add(new Purchase(sku, "token-" + purchases.size(), acknowledged, acknowledgeResponseCode));
    }

    /** Test call: while unavailable, startConnection reports a lost connection. */
    public static void setServiceAvailableForTest(boolean available) {
        serviceAvailable = available;
    }

    /** Test call: no purchases, service available. */
    public static void resetForTest() {
        purchases.clear();
        serviceAvailable = true;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The real build throws when no purchases listener was set; this stub builds with a null
         * one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answered before startConnection returns, unlike the real client, which calls back
        // asynchronously.
        if (serviceAvailable) stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        else stateListener.onBillingServiceDisconnected();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        // One empty SkuDetails per requested ID, whatever its type; the real client returns only
        // products that exist.
        for (String sku : params.skus) details.add(new SkuDetails());
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /** The flow starts and ends with no purchase, as when the buyer backs out. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Reported before launchBillingFlow returns; the real client reports only after its
        // purchase screen closes.
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase in this build"), null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                code = purchase.acknowledgeResponseCode;
                if (code == BillingResponseCode.OK) purchase.acknowledged = true;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
    }
}
