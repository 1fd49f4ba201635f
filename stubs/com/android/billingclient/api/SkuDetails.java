// Stand-in for Play Billing's SkuDetails (see BillingClient): a product offered.
package com.android.billingclient.api;

/**
 * Holds no product data, unlike the real class.
 */
public final class SkuDetails {
}
