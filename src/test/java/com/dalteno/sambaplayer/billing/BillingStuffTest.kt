/*
 * Checks how BillingStuff turns purchases recorded in BillingClient into the VIP flag and ad
 * visibility of AdsControl. Creating a BillingStuff through billing() is enough to check
 * purchases, since the tests assert right after it. A fresh AdsControl shows what was stored and
 * so survives a restart. recordPurchaseForTest takes a product id, whether the purchase is already
 * acknowledged, and the code an acknowledgement returns.
 */
package com.dalteno.sambaplayer.billing

import android.app.Activity
import android.os.Looper
import ads.AdsControl
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BillingStuffTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun billing(ads: AdsControl) =
        BillingStuff(app, ads, RetryPolicies.longRetryPolicy(), RetryPolicies.shortRetryPolicy(), FirebaseAnalytics.getInstance(app))

    /**
     * Clears recorded purchases before each test so none carries over from the previous one.
     */
    @Before
    fun unpaid() = BillingClient.resetForTest()

    /**
     * Drops the computation scheduler handler the retry test installs, so later tests get the
     * normal Rx schedulers.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun onlyARecordedPurchaseGivesVipAndItIsKeptAcrossRestarts() {
        val ads = AdsControl(app)
        ads.onPlaybackStart()
        assertTrue(billing(ads).launchPurchaseFlow(Robolectric.buildActivity(Activity::class.java).get()))
        // Launching the flow alone grants nothing: the stored flag still says no VIP, and ads stay
        // on after playback started.
        assertEquals(false, AdsControl(app).vipStatus.value)
        assertEquals(true, ads.showAds.value)

        BillingClient.recordPurchaseForTest("vip", false, BillingResponseCode.OK)
        // The new instance finds the unacknowledged vip purchase, grants VIP, hides ads and stores
        // the flag.
        billing(ads)
        assertEquals(false, ads.showAds.value)
        assertEquals(true, AdsControl(app).vipStatus.value)
    }

    @Test
    fun failedAcknowledgementKeepsVipAsItWasAndNoVipPurchaseClearsIt() {
        val ads = AdsControl(app)
        BillingClient.recordPurchaseForTest("vip", false, BillingResponseCode.ERROR)
        billing(ads)
        assertEquals(false, ads.vipStatus.value)
        ads.setVip(true)
        // While acknowledgement fails, VIP is neither granted nor taken away, so a flag set by
        // hand survives the next check.
        billing(ads)
        assertEquals(true, ads.vipStatus.value)

        BillingClient.resetForTest()
        BillingClient.recordPurchaseForTest("other", true, BillingResponseCode.OK)
        billing(ads)
        assertEquals(false, ads.vipStatus.value)
    }

    @Test
    fun lostConnectionIsRetriedAfterTheShortPolicyDelays() {
        val scheduler = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        fun wait(seconds: Long) {
            scheduler.advanceTimeBy(seconds, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
        BillingClient.setServiceAvailableForTest(false)
        BillingClient.recordPurchaseForTest("vip", true, BillingResponseCode.OK)
        val ads = AdsControl(app)
        billing(ads)
        wait(1)
        wait(1)  // two retries failed; the next one comes 2 s later
        // Timeline: the check at 0 s and the retries at 1 s and 2 s fail, and the next retry is
        // due at 4 s. So VIP is still false at 3 s and granted at 4 s.
        BillingClient.setServiceAvailableForTest(true)
        wait(1)
        assertEquals(false, ads.vipStatus.value)
        wait(1)
        assertEquals(true, ads.vipStatus.value)
    }
}
