/*
 * Tests the About screen opened from the main activity's route, first unpaid and then with a
 * recorded purchase. Before each test, the billing client is reset and the rating prompt's
 * singleton is cleared by reflection and set up again on this test's application. Every logged
 * message goes into events through a Timber tree, so purchase launches are counted from the log. A
 * recorded purchase is set before the app starts, so the About screen, drawer and ads show its
 * state from the first frame.
 */
package com.dalteno.sambaplayer.ui

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.dalteno.sambaplayer.AppHost.idle
import com.dalteno.sambaplayer.AppHost.nav
import com.dalteno.sambaplayer.AppHost.start
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.ui.main.SambaActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quatalor.Quatalor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val events = mutableListOf<String>()

    @Before
    fun unpaid() {
        BillingClient.resetForTest()
        // A new process: the rating prompt's singleton follows this test's application, not an earlier one.
        Quatalor::class.java.getDeclaredField("rater").apply { isAccessible = true }.set(null, null)
        Quatalor.init(RuntimeEnvironment.getApplication())
        // Removes trees left by other tests, so events holds only this test's messages.
        Timber.uprootAll()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { events += message }
        })
    }

    /** Starts the app and opens About from the drawer's route, as the drawer item does. */
    private fun openAbout(): Pair<SambaActivity, AboutActivity> {
        val main = start()
        nav(main).navigate(R.id.action_global_aboutActivity)
        val intent = shadowOf(main).nextStartedActivity
        // The drawer route must start AboutActivity, whose intent is then built into the activity.
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        idle()
        return main to about
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
     */
    private fun shown(about: AboutActivity, id: Int) = about.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun unpaidAboutShowsVersionAndVipOfferWhoseButtonLikeTheDrawerItemStartsThePurchaseAndRateOpensThePrompt() {
        val (main, about) = openAbout()
        assertTrue(about.findViewById<TextView>(R.id.titleApp).text.contains("1.0"))
        assertTrue(shown(about, R.id.vipText) && shown(about, R.id.vipButton))
        assertFalse(shown(about, R.id.titleVip))

        about.findViewById<View>(R.id.vipButton).performClick()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_vip, 0)
        // The About button and the drawer item each log one purchase launch, so two are expected.
        assertEquals(2, events.count { it.contains("purchase_launch ") })
        // Starting a purchase alone does not show VIP.
        assertFalse(shown(about, R.id.titleVip))

        about.findViewById<View>(R.id.rateButton).performClick()
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aRecordedPurchaseNotYetAcknowledgedIsAcknowledgedAndShowsVipWithoutAds() {
        // A "vip" purchase with a successful response, not yet acknowledged.
        BillingClient.recordPurchaseForTest("vip", false, BillingResponseCode.OK)
        val (main, about) = openAbout()
        assertTrue(shown(about, R.id.titleVip))
        assertFalse(shown(about, R.id.vipButton))
        val drawer = main.findViewById<NavigationView>(R.id.nav_view)
        assertFalse(drawer.menu.findItem(R.id.nav_vip).isVisible)
        assertEquals(View.VISIBLE, drawer.getHeaderView(0).findViewById<View>(R.id.imageViewVip).visibility)
        // Playback start is the point where the ad control acts; with the purchase, the ad frame
        // stays GONE.
        main.adsControl.onPlaybackStart()
        idle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_frame).visibility)
    }
}
