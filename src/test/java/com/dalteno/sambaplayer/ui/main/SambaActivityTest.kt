/*
 * Robolectric tests that drive SambaActivity: its navigation from the welcome buttons and the
 * drawer, the required update screen at start, the switch to the player once a playlist exists,
 * and the ad frame. Each test starts a fresh activity, sets remote config keys through
 * withRemoteValues when needed, and calls idle() after each action before reading any state.
 * Billing and ads come from the stub BillingClient and AdView, and the stub billing state is
 * static, so the ad tests reset it first.
 */
package com.dalteno.sambaplayer.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.playlist.LocalTrack
import com.dalteno.sambaplayer.AppHost.idle
import com.dalteno.sambaplayer.AppHost.nav
import com.dalteno.sambaplayer.AppHost.start
import com.dalteno.sambaplayer.AppHost.withRemoteValues
import com.dalteno.sambaplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import com.dalteno.sambaplayer.ui.small.SmallControlsFragment
import com.google.android.gms.ads.AdView
import com.dalteno.sambaplayer.preferences.SettingsActivity
import com.dalteno.sambaplayer.update.PleaseUpdateActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertTrue
import com.android.billingclient.api.BillingClient
import timber.log.Timber
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SambaActivityTest {

    /**
     * The id of the current navigation destination, or null when there is none, compared against
     * the R.id of the expected fragment.
     */
    private fun screen(activity: SambaActivity) = nav(activity).currentDestination?.id

    @Test
    fun startsOnTheWelcomeScreenWhoseButtonsAndTheDrawerReachTheirScreens() {
        val activity = start()
        assertEquals(R.id.welcomeFragment, screen(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.welcomeLayout).visibility)
        val nav = nav(activity)
        for ((button, destination) in listOf(R.id.btnScanNetwork to R.id.scanNetworkFragment,
                R.id.btnLocalStorage to R.id.localStorageFragment, R.id.btnBookmarks to R.id.bookmarksFragment)) {
            // Returns to the welcome screen before each click, since the previous pass left the
            // activity on the screen its button opened.
            nav.navigate(R.id.welcomeFragment)
            idle()
            activity.findViewById<Button>(button).performClick()
            idle()
            assertEquals(destination, screen(activity))
        }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // With no tracks loaded, both the player and the playlist items lead to the welcome
        // screen.
        for ((item, destination) in listOf(R.id.nav_player to R.id.welcomeFragment, R.id.nav_network to R.id.scanNetworkFragment,
                R.id.nav_bookmarks to R.id.bookmarksFragment, R.id.nav_playlist to R.id.welcomeFragment,
                R.id.nav_device to R.id.localStorageFragment)) {
            menu.performIdentifierAction(item, 0)
            idle()
            assertEquals(destination, screen(activity))
        }
        // Settings is a separate activity rather than a navigation destination, so it is checked
        // through the intent Robolectric recorded.
        menu.performIdentifierAction(R.id.nav_settings, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aVersionBelowTheRequiredOneOpensTheRequiredUpdateScreenAtStart() {
        // Long.MAX_VALUE is above any version code, so the installed version is always below the
        // threshold.
        val next = shadowOf(withRemoteValues("require_update_below_version=${Long.MAX_VALUE}") { start() }).nextStartedActivity
        assertEquals(PleaseUpdateActivity::class.java.name, next.component!!.className)
        // The default passed is true, so this holds only when the intent carries ALLOW_ESCAPE set
        // to false.
        assertFalse(next.getBooleanExtra("ALLOW_ESCAPE", true))
    }

    @Test
    fun aPlaylistTakesTheWelcomeScreenToThePlayerAndShowsSmallControlsElsewhere() {
        val activity = start()
        activity.playSystem.addTracks(listOf(LocalTrack("b.mp3", 200, "/sdcard/Music/b.mp3")))
        idle()
        // Adding one track moves the activity from the welcome screen to the player by itself,
        // with no navigation call from the test.
        assertEquals(R.id.playerFragment, screen(activity))
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.nav_playlist, 0)
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is SmallControlsFragment })
        menu.performIdentifierAction(R.id.nav_player, 0)
        idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.small_controls))
    }

    @Test
    fun unpaidPlaybackShowsTheOwnAdInPlaceOfTheFailedBannerItsTapStartsThePurchase() {
        // The stub's purchase list is static and outlives each test; clearing it keeps a purchase
        // recorded earlier from making this run look paid.
        BillingClient.resetForTest()
        val events = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { events += message }
        })
        val activity = start()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ad_frame).visibility)
        repeat(3) { activity.adsControl.onPlaybackStart() }
        // Lets the stub AdView's posted load failure run, which is what brings up the app's own
        // ad.
        idle()
        val frame = activity.findViewById<ViewGroup>(R.id.ad_frame)
        assertEquals(View.VISIBLE, frame.visibility)
        assertEquals(1, (0 until frame.childCount).count { frame.getChildAt(it) is AdView })
        val ownAd = activity.findViewById<View>(R.id.own_ad_view)
        assertEquals(View.VISIBLE, ownAd.visibility)
        // The stub's launchBillingFlow answers USER_CANCELED at once, so the logged launch is all
        // that is left to check.
        ownAd.performClick()
        // Removed before the assertion so that a failure does not leave the tree collecting
        // messages in later tests.
        Timber.uprootAll()
        assertTrue(events.any { it.contains("purchase_launch ") })
    }

    @Test
    fun remoteConfigCanDisableAds() {
        BillingClient.resetForTest()
        val disabled = withRemoteValues("disable_ads=true") { start() }
        disabled.adsControl.onPlaybackStart()
        idle()
        assertEquals(View.GONE, disabled.findViewById<View>(R.id.ad_frame).visibility)
    }
}
