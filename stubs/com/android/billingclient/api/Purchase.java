// Stand-in for Play Billing's Purchase (see BillingClient): only tests record one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;
    boolean acknowledged;
    final int acknowledgeResponseCode;

    Purchase(String sku, String purchaseToken, boolean acknowledged, int acknowledgeResponseCode) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
        this.acknowledgeResponseCode = acknowledgeResponseCode;
    }

    public int getPurchaseState() {
        // Always PURCHASED in this stub; the real class can also report PENDING or
        // UNSPECIFIED_STATE.
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
