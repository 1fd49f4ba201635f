package com.dalteno.sambaplayer.ui.main

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.navigation.Navigation
import app.playlist.LocalTrack
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.android.billingclient.api.BillingClient
import timber.log.Timber
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SambaActivityTest {

    private fun start(): SambaActivity {
        val activity = Robolectric.buildActivity(SambaActivity::class.java).also { AppHost.bindPlaybackService() }.setup().get()
        idle()
        return activity
    }

    private fun idle() {
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    private fun screen(activity: SambaActivity) =
        Navigation.findNavController(activity, R.id.samba_nav_host_fragment).currentDestination?.id

    @Test
    fun startsOnTheWelcomeScreenWhoseButtonsOpenTheBrowsers() {
        val activity = start()
        assertEquals(R.id.welcomeFragment, screen(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.welcomeLayout).visibility)
        activity.findViewById<Button>(R.id.btnBookmarks).performClick()
        idle()
        assertEquals(R.id.bookmarksFragment, screen(activity))
    }

    @Test
    fun aPlaylistTakesTheWelcomeScreenToThePlayerAndShowsSmallControlsElsewhere() {
        val activity = start()
        activity.playSystem.addTracks(listOf(LocalTrack("b.mp3", 200, "/sdcard/Music/b.mp3")))
        idle()
        assertEquals(R.id.playerFragment, screen(activity))
        Navigation.findNavController(activity, R.id.samba_nav_host_fragment).navigate(R.id.action_global_playlistFragment)
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.small_controls))
    }

    @Test
    fun unpaidPlaybackShowsTheOwnAdInPlaceOfTheFailedBannerAndItsTapStartsThePurchase() {
        BillingClient.resetForTest()
        val events = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { events += message }
        })
        val activity = start()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ad_frame).visibility)
        activity.adsControl.onPlaybackStart()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ad_frame).visibility)
        val ownAd = activity.findViewById<View>(R.id.own_ad_view)
        assertEquals(View.VISIBLE, ownAd.visibility)
        ownAd.performClick()
        Timber.uprootAll()
        assertTrue(events.any { it.contains("purchase_launch ") })
    }
}
