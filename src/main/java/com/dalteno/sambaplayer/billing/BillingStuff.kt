/*
 * Connects to the Play Billing client, loads the single "vip" in-app product and tracks whether a
 * completed purchase of it exists, passing the result to adsControl.setVip. Construction starts
 * the connection, and a finished setup triggers the product and purchase queries. Disconnects and
 * failed product queries are re-run through the two injected retry helpers. Purchase results, from
 * either the startup query or the client's update listener, go through handlePurchasesResponse,
 * which acknowledges new purchases before granting VIP. Each step also logs an analytics event
 * built with buildResultBundle or buildVipBundle.
 */
package com.dalteno.sambaplayer.billing

import ads.AdsControl
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import logging.AppLog

class BillingStuff(
    context: Context,
    private val adsControl: AdsControl,
    val skuRetryWithDelay: RetryWithDelay,
    val clientRetryWithDelay: RetryWithDelay,
    val firebaseAnalytics: FirebaseAnalytics
) {

    /**
     * Declared before billingClient because property initializers run in order, so moving it below
     * would hand the builder a null listener. It fires for purchase updates, including those that
     * result from launchPurchaseFlow.
     */
    private val purchasesListener = com.android.billingclient.api.PurchasesUpdatedListener { billingResult, it ->
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        firebaseAnalytics.logEvent(
            "purchases_updated",
            buildResultBundle(billingResult)
        )
        handlePurchasesResponse(billingResult, it)
    }

    private var billingClient: BillingClient =
        BillingClient.newBuilder(context)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()

    /**
     * Stays null until a successful product query returns a non-empty list, and launchPurchaseFlow
     * can only start a purchase after that.
     */
    private var skuDetails: SkuDetails? = null

    /**
     * Returns true whenever the product details were loaded and the flow was requested, whatever
     * response code the launch returned. The outcome of the purchase itself arrives later through
     * purchasesListener.
     */
    fun launchPurchaseFlow(launcherActivity: Activity): Boolean {
        val inner = skuDetails?.let {
            AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(it)
                .build()
            billingClient.launchBillingFlow(launcherActivity, flowParams)
                .run {
                    AppLog.debug(
                        "Launch Purchase Flow: $responseCode $debugMessage; Activity: ${launcherActivity.localClassName}"
                    )
                    firebaseAnalytics.logEvent(
                        "purchase_launch",
                        buildResultBundle(this, launcherActivity)
                    )
                }
            true
        }
        // Reached only when skuDetails is still null, so nothing is launched and the caller gets
        // false.
        return inner ?: run {
            firebaseAnalytics.logEvent(
                "purchase_launch_missed",
                buildResultBundle(null, launcherActivity)
            )
            false
        }
    }

    fun querySkuDetails() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        // Only the first entry of a successful response is kept, so the list is expected to hold
        // just this one product id.
        val skuList = listOf("vip")
        val skuDetailsParams: SkuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType("inapp")
            .build()
        firebaseAnalytics.logEvent("sku_query", null)
        billingClient.querySkuDetailsAsync(skuDetailsParams, object : com.android.billingclient.api.SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, mutableList: MutableList<SkuDetails>?) {
                AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
                AppLog.debug("SKU Details Response: ${billingResult.responseCode} ${billingResult.debugMessage}")
                firebaseAnalytics.logEvent(
                    "sku_response",
                    buildResultBundle(billingResult)
                )
                // An OK response with an empty or null list leaves skuDetails unchanged and
                // schedules no retry. Any other code retries with growing delays until
                // skuRetryWithDelay gives up.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    skuRetryWithDelay.reset()
                    mutableList?.let {
                        if (it.isNotEmpty()) {
                            skuDetails = it[0]
                        }
                    }
                } else {
                    skuRetryWithDelay.retry { querySkuDetails() }
                }
            }
        })
    }

    init {
        // Runs after both properties above are initialized, which startConnection needs because it
        // uses billingClient.
        startConnection()
    }

    private fun startConnection() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        firebaseAnalytics.logEvent("billing_connect", null)
        billingClient.startConnection(
            object : com.android.billingclient.api.BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
                    firebaseAnalytics.logEvent(
                        "billing_connected",
                        buildResultBundle(billingResult)
                    )
                    // This callback resets the retry count and runs both queries whatever the
                    // setup response code was.
                    clientRetryWithDelay.reset()
                    querySkuDetails()
                    queryPurchases()
                }

                override fun onBillingServiceDisconnected() {
                    AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
                    firebaseAnalytics.logEvent("billing_disconnected", null)
                    // Each disconnect schedules a new startConnection, and the counter is reset
                    // only by a later setup callback.
                    clientRetryWithDelay.retry { startConnection() }
                }
            }
        )
    }

    private fun queryPurchases() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        firebaseAnalytics.logEvent("purchases_query", null)
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult: BillingResult,
                                                                        purchases: MutableList<Purchase> ->
            AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
            firebaseAnalytics.logEvent(
                "purchases_response",
                buildResultBundle(billingResult)
            )
            handlePurchasesResponse(billingResult, purchases)
        }
    }

    private fun handlePurchasesResponse(
        billingResult: BillingResult,
        mutableList: List<Purchase>?
    ) {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        AppLog.debug("Purchases Response: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // A failed query leaves the current VIP state as it is instead of revoking it.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            AppLog.warn("Response not OK so we will not analyze list of purchases!")
            return
        }

        // VIP is only ever cleared here, never granted; granting happens in applyVipEntitlement,
        // possibly after an asynchronous acknowledgement. For example, a list holding just a
        // pending "vip" purchase makes processPurchase return false, so setVip(false) is called,
        // and an OK response with a null list does the same.
        var vipPurchased = false
        mutableList?.forEach {
            if (processPurchase(it) && it.skus.contains("vip")) {
                vipPurchased = true
            }
        }

        if (!vipPurchased) {
            firebaseAnalytics.logEvent("vip_set", buildVipBundle(false))
            adsControl.setVip(false)
        }
    }

    /**
     * Returns true for any purchase in the PURCHASED state, even while its acknowledgement is
     * still outstanding. Other states, such as pending, are ignored and return false.
     */
    private fun processPurchase(it: Purchase): Boolean {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        var handled = false
        if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
            handled = true
            // An unacknowledged purchase gets VIP only after the acknowledgement comes back OK,
            // while an already acknowledged one gets it at once.
            if (!it.isAcknowledged) {
                val acknowledgePurchaseParams: com.android.billingclient.api.AcknowledgePurchaseParams =
                    com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                firebaseAnalytics.logEvent("purchase_ack_request", null)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
                    firebaseAnalytics.logEvent(
                        "purchase_ack_response",
                        buildResultBundle(billingResult)
                    )
                    AppLog.debug("Acknowledge Purchase Response: ${billingResult.responseCode} ${billingResult.debugMessage}")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        applyVipEntitlement(it)
                    } else {
                        AppLog.warn("Response not OK, probably not acknowledged!")
                    }
                }
            } else {
                applyVipEntitlement(it)
            }
        }
        return handled
    }

    private fun applyVipEntitlement(purchase: Purchase) {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        // Purchases of other products are still acknowledged in processPurchase but never change
        // the VIP flag.
        if (purchase.skus.contains("vip")) {
            firebaseAnalytics.logEvent(
                "vip_set",
                buildVipBundle(true)
            )
            adsControl.setVip(true)
        }
    }

    fun buildVipBundle(vip: Boolean): Bundle {
        return Bundle().apply {
            putBoolean("vip", vip)
        }
    }

    /**
     * Either argument may be null, and with both null the bundle is empty. The missed case in
     * launchPurchaseFlow produces a bundle holding only the activity name.
     */
    fun buildResultBundle(billingResult: BillingResult?, activity: Activity? = null): Bundle {
        return Bundle().apply {
            billingResult?.run {
                putInt("responseCode", responseCode)
                putString("debugMessage", debugMessage)
            }
            activity?.let { putString("activity", it.localClassName) }
        }
    }
}
