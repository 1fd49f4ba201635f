/*
 * Hosts the main screen: a navigation drawer, a navigation graph, a slot for the small playback
 * controls and an ad banner, all built around a connection to the playback media session. onCreate
 * injects dependencies, connects the nav controller to the drawer and to a destination listener,
 * and creates a MediaBrowserCompat. onStart connects that browser and onStop disconnects it. Once
 * it connects, the session controller pushes metadata and playback state into SambaViewModel, and
 * the view model's play/pause, next, previous and seek events go back to the session through a
 * MediaPlayback helper. The small controls are added or removed whenever the destination or the
 * player's empty state changes, and ad visibility follows the ads control and remote config.
 */
package com.dalteno.sambaplayer.ui.main

import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalteno.sambaplayer.CacheManager
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.ads.OwnAdView
import com.dalteno.sambaplayer.billing.BillingStuff
import com.dalteno.sambaplayer.browse.browser.local.LocalBrowser
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import com.dalteno.sambaplayer.ui.small.SmallControlsFragment
import quatalor.Quatalor
import update.UpdateChecker
import logging.AppLog
import ads.AdsControl
import ads.AdsHelper
import app.play.PlaySystem
import app.remoteconfig2.RemoteConfigWrapper
import playback.MediaPlayback
import javax.inject.Inject

class SambaActivity : AppCompatActivity() {

    /**
     * Built in onCreate from the top-level destination set and the drawer layout, so top-level
     * screens show the drawer toggle instead of an up arrow; onSupportNavigateUp needs it too.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Assigned in onCreate; navigation and updateSmallControls both read it, so neither may run
     * before that assignment.
     */
    private lateinit var navController: NavController
    /**
     * Tracks whether the drawer is open for isDrawerOpen; onRestoreInstanceState brings it back in
     * line with the restored DrawerLayout.
     */
    private lateinit var drawerListener: SambaDrawerListener
    /**
     * Set only in connectMediaController and cleared in onMediaDisconnected; the playback event
     * handlers use safe calls, so any event that arrives while this is null is dropped.
     */
    private var mediaHelper: MediaPlayback? = null

    /**
     * Created in onCreate, connected in onStart and disconnected in onStop; connectionCallback
     * reads its session token.
     */
    lateinit var mediaBrowser: MediaBrowserCompat

    /**
     * These injected fields are filled by the component inject call at the top of onCreate, so
     * nothing may read them before that call.
     */
    @Inject
    lateinit var playSystem: PlaySystem

    @Inject
    lateinit var adsControl: AdsControl

    @Inject
    lateinit var remoteConfig: RemoteConfigWrapper

    @Inject
    lateinit var updateChecker: UpdateChecker

    @Inject
    lateinit var analytics: FirebaseAnalytics

    @Inject
    lateinit var billingStuff: BillingStuff

    private val viewModel: SambaViewModel by viewModels()

    ////////////////////////////////////////////////////////////////////

    private val topLevelDestinationIds = setOf(R.id.welcomeFragment, R.id.playerFragment, R.id.playlistFragment, R.id.scanNetworkFragment, R.id.localStorageFragment, R.id.bookmarksFragment)

    /**
     * Maps the new destination to the drawer item that should be checked, so a child screen
     * highlights its section: shareBrowserFragment checks nav_network and localBrowserFragment
     * checks nav_device. Any other destination maps to 0, which is never a generated resource id.
     */
    private fun onNavDestinationChanged(@Suppress("UNUSED_PARAMETER") controller: NavController, destination: NavDestination, @Suppress("UNUSED_PARAMETER") bundle: Bundle?)
    {
        val menuItemId = when (destination.id)
        {
            R.id.playerFragment -> R.id.nav_player
            R.id.playlistFragment -> R.id.nav_playlist
            R.id.scanNetworkFragment, R.id.shareBrowserFragment -> R.id.nav_network
            R.id.localStorageFragment, R.id.localBrowserFragment -> R.id.nav_device
            R.id.bookmarksFragment -> R.id.nav_bookmarks
            else -> 0
        }

        findViewById<NavigationView>(R.id.nav_view).setCheckedItem(menuItemId)
        // Runs on every destination change, because the small controls are hidden on the player
        // and welcome screens.
        updateSmallControls()
    }

    ////////////////////////////////////////////////////////////////////

    private fun setupNavigationListener()
    {
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(::handleNavItemSelected)
    }

    /**
     * Returns true when the drawer item was handled, which lets NavigationView mark it selected;
     * unknown ids return false.
     */
    private fun handleNavItemSelected(item: MenuItem): Boolean
    {
        return when (item.itemId)
        {
            R.id.nav_player -> {
                // Player and playlist open the welcome screen while the player reports empty. A
                // null empty value counts as not empty here, yet updateSmallControls treats null
                // as empty and hides the controls.
                if (playSystem.emptyLiveData.value == true)
                    navigateTo(R.id.welcomeFragment)
                else
                    navigateTo(R.id.action_global_playerFragment)
            }
            R.id.nav_playlist -> {
                if (playSystem.emptyLiveData.value == true)
                    navigateTo(R.id.welcomeFragment)
                else
                    navigateTo(R.id.action_global_playlistFragment)
            }
            R.id.nav_network -> navigateTo(R.id.action_global_scanNetworkFragment)
            R.id.nav_device -> navigateTo(R.id.action_global_localStorageFragment)
            R.id.nav_bookmarks -> navigateTo(R.id.bookmarksFragment)
            R.id.nav_settings -> navigateTo(R.id.action_global_settingsActivity)
            // Returns the result of launching the purchase, so a launch that does not start leaves
            // the item unselected and the drawer open.
            R.id.nav_vip -> launchVipPurchase()
            R.id.nav_about -> navigateTo(R.id.action_global_aboutActivity)
            else -> false
        }
    }

    /**
     * The small controls show only away from the player and welcome screens, and only when the
     * empty flag is known to be false. For example, on playlistFragment with the flag false,
     * controls is true and a SmallControlsFragment is added if none is present. commitNow applies
     * each change at once, so the next call's findFragmentById already sees it and repeated calls
     * cannot add a second fragment.
     */
    private fun updateSmallControls()
    {
        val screenId = navController.currentDestination?.id
        val controls = screenId != R.id.playerFragment && screenId != R.id.welcomeFragment && !(playSystem.emptyLiveData.value ?: true)
        val fragment = supportFragmentManager.findFragmentById(R.id.small_controls)

        // The transaction runs only when the wanted state differs from the current one, so open
        // and close transitions do not replay.
        if (!controls && fragment != null)
            supportFragmentManager.beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitNow()
        else if (controls && fragment == null)
            supportFragmentManager.beginTransaction().add(R.id.small_controls, SmallControlsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitNow()
    }


    /**
     * With false, only the frame is hidden. With true, the frame is shown and set up through
     * AdsHelper, then a new AdView is created, added to the frame and asked to load.
     */
    private fun setAdsVisible(show: Boolean)
    {
        if (!show) {
            findViewById<FrameLayout>(R.id.ad_frame).visibility = View.GONE
            return
        }
        findViewById<FrameLayout>(R.id.ad_frame).visibility = View.VISIBLE

        // The size is computed once and used both for the helper's banner setup and for the new
        // AdView.
        val adSize = AdsHelper.getAdSize(this)
        AdsHelper.setupBanner(this, findViewById<FrameLayout>(R.id.ad_frame), adSize)
        AdsHelper.applyRemoteConfig(this, remoteConfig, findViewById<FrameLayout>(R.id.ad_frame))

        val adView = AdView(this)
        // A successful load hides the OwnAdView fallback. A failed load shows that fallback and
        // makes clicking it start the purchase flow. The other callbacks only log and send
        // analytics events.
        adView.adListener = object : AdListener()
        {
            override fun onAdLoaded()
            {
                AppLog.debug("Ad Loaded!")
                analytics.logEvent("ad_load_success", null)
                findViewById<OwnAdView>(R.id.own_ad_view).visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError)
            {
                AppLog.error("Ad Failed To Load: $adError")
                // The failure event carries the error's code and message so failures can be told
                // apart in analytics.
                analytics.logEvent("ad_load_failed", Bundle().apply {
                    putInt("errorCode", adError.code)
                    putString("errorMessage", adError.message)
                })
                findViewById<OwnAdView>(R.id.own_ad_view).visibility = View.VISIBLE
                findViewById<OwnAdView>(R.id.own_ad_view).setOnClickListener {
                    billingStuff.launchPurchaseFlow(this@SambaActivity)
                }
            }

            override fun onAdImpression()
            {
                AppLog.debug("Ad Impression.")
                analytics.logEvent("ad_impression", null)
            }

            override fun onAdClicked()
            {
                AppLog.debug("Ad Clicked!")
                analytics.logEvent("ad_click", null)
            }

            override fun onAdOpened()
            {
                AppLog.debug("Ad Opened.")
                analytics.logEvent("ad_opened", null)
            }

            override fun onAdClosed()
            {
                AppLog.debug("Ad Closed.")
                analytics.logEvent("ad_closed", null)
            }
        }

        // A non-empty override from remote config is used; an empty one falls back to the ad unit
        // id string resource.
        val adUnitId = remoteConfig.adUnitIdOverride
        if (adUnitId.isNotEmpty())
        {
            AppLog.info("Overriding AdUnitId.")
            adView.adUnitId = adUnitId
        }
        else
        {
            AppLog.info("Keeping original AdUnitId.")
            adView.adUnitId = resources.getString(R.string.adUnitId_uncompromised_banner)
        }

        findViewById<FrameLayout>(R.id.ad_frame).addView(adView)
        // The view goes into the frame first and gets its size before loadAd is called.
        adView.setAdSize(adSize)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    ////////////////////////////////////////////////////////////////////

    private fun navigateTo(id: Int): Boolean
    {
        // Navigates, closes the drawer, then refreshes the small controls. It always returns true,
        // so every drawer item routed here counts as handled.
        navController.navigate(id)
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<NavigationView>(R.id.nav_view))
        updateSmallControls()
        return true
    }

    ////////////////////////////////////////////////////////////////////

    private fun observeViewModel()
    {
        // VIP status controls the VIP menu item and the header image.
        adsControl.vipStatus.observe(this) {
            onVipStateChanged(it)
        }

        // Ads visibility follows the ads control.
        adsControl.showAds.observe(this) {
            onShowAdsChanged(it)
        }
    }

    /**
     * A null status shows the VIP menu item and hides the header's VIP image.
     */
    private fun onVipStateChanged(hasVip: Boolean?)
    {
        // Determine whether or not the menu item should be visible.
        val visible = !(hasVip ?: false)
        // Update the menu item.
        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_vip).isVisible = visible

        // Update the VIP image in the nav drawer header.
        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.imageViewVip).visibility =
            if (hasVip == true) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Ads show only when the ads control allows them and remote config does not disable them;
     * remote config is checked only after the ads control has said yes.
     */
    private fun onShowAdsChanged(showAds: Boolean)
    {
        AppLog.debug("Show Ads? = $showAds")
        if (!showAds)
        {
            AppLog.info("Ads Disabled by Ads Control.")
            setAdsVisible(false)
        }
        else if (remoteConfig.isAdsDisabled)
        {
            AppLog.info("Ads Disabled by Remote Config.")
            setAdsVisible(false)
        }
        else
        {
            AppLog.info("Displaying Ads.")
            setAdsVisible(true)
        }
    }

    ///////////////////////////////////////////////////////////////////

    // Starts the VIP purchase and closes the drawer when it was launched.
    private fun launchVipPurchase(): Boolean
    {
        val success = billingStuff.launchPurchaseFlow(this)
        if (success) findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<NavigationView>(R.id.nav_view))
        return success
    }

    /**
     * The initialization status is not inspected; completion is only logged.
     */
    private fun onMobileAdsInitialized(initializationStatus: InitializationStatus)
    {
        AppLog.debug("MobileAds initialization complete!")
    }

    /**
     * The flag itself is ignored, because updateSmallControls reads the live data again.
     */
    private fun onPlaySystemChanged(empty: Boolean)
    {
        updateSmallControls()
    }

    /**
     * These events carry no payload. The request is forwarded only when a session controller is
     * connected.
     */
    private fun onPlayPauseRequested(unused: Void?)
    {
        mediaHelper?.togglePlayPause()
    }

    private fun onNextRequested(unused: Void?)
    {
        mediaHelper?.skipToNext()
    }

    private fun onPreviousRequested(unused: Void?)
    {
        mediaHelper?.skipToPrevious()
    }

    private fun onSeekRequested(position: Long)
    {
        mediaHelper?.seekTo(position)
    }

    ////////////////////////////////////////////////////////////////////

    private fun setupDestinationListener()
    {
        // The listener also fires at once for the current destination, so the drawer check and
        // small controls are set during onCreate, after the injected play system is available.
        navController.addOnDestinationChangedListener(::onNavDestinationChanged)
    }

    ////////////////////////////////////////////////////////////////////

    private val connectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback()
    {
        // The order matters: the controller is built from the session token and stored on the
        // activity, and connectMediaController then reads it back through getMediaController.
        override fun onConnected()
        {
            // Here this is the callback object, so the logged hash identifies the callback
            // instance, not the activity.
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")

            // Get the token for the MediaSession.
            val token = mediaBrowser.sessionToken

            // Create a MediaControllerCompat.
            val mediaController = MediaControllerCompat(this@SambaActivity, token)

            // Save the controller.
            MediaControllerCompat.setMediaController(this@SambaActivity, mediaController)

            // Connect to the player UI.
            connectMediaController()
        }

        // Suspension is only logged; the connected flag and the helper are left as they are.
        override fun onConnectionSuspended()
        {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            // The connection to the service was suspended.
            super.onConnectionSuspended()
        }

        // A refused connection clears the connected flag and drops the helper, so later requests do
        // nothing.
        override fun onConnectionFailed()
        {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            // The Service has refused our connection.
            onMediaDisconnected()
        }
    }

    /**
     * Requires that a controller has already been stored on the activity, since the result of
     * getMediaController is used without a null check. The current metadata (if any) and playback
     * state are pushed to the view model before the callback is registered, and the MediaPlayback
     * helper is created last, so playback events reach the session only after syncing is in place.
     */
    fun connectMediaController()
    {
        val mediaController = MediaControllerCompat.getMediaController(this@SambaActivity)
        viewModel.connected.value = true
        // Display the initial state
        mediaController.metadata?.let {
            viewModel.updateMetadata(it)
        }
        viewModel.updatePlaybackState(mediaController.playbackState)

        // Register a Callback to stay in sync
        mediaController.registerCallback(controllerCallback)
        mediaHelper = MediaPlayback(mediaController)
    }

    override fun onSupportNavigateUp(): Boolean
    {
        // At top-level destinations navigateUp opens the drawer; when it returns false, the
        // default handling runs.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Lets a screen intercept the back button; consumeBackPress returns true when it handled the
     * press.
     */
    interface BackPressHandler
    {
        fun consumeBackPress(): Boolean
    }

    /**
     * A single slot: setting a new handler replaces the old one.
     */
    private var activityListener: BackPressHandler? = null

    fun setActivityListener(listener: BackPressHandler?)
    {
        activityListener = listener
    }

    fun removeActivityListener(listener: BackPressHandler)
    {
        // Clears the slot only if this listener still holds it, so a screen leaving late cannot
        // remove the handler a newer screen registered.
        if (activityListener == listener) activityListener = null
    }

    fun isDrawerOpen(): Boolean
    {
        // Answers from the listener's tracked state, not by querying the DrawerLayout.
        return drawerListener.isDrawerOpen()
    }

    override fun onBackPressed()
    {
        // Back first closes an open drawer, then offers the press to the registered handler, and
        // only falls back to default behaviour if neither takes it.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(findViewById<NavigationView>(R.id.nav_view)))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<NavigationView>(R.id.nav_view))
        else if (activityListener != null && activityListener!!.consumeBackPress()) Unit
        else super.onBackPressed()
    }

    override fun onCreate(savedState: Bundle?)
    {
        super.onCreate(savedState)

        // Injection comes first because the observers and listeners set up below use the injected
        // fields.
        SambaApp.getInstance().component.inject(this)

        setContentView(R.layout.activity_samba)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Initialization is asynchronous; its callback only logs.
        MobileAds.initialize(this, ::onMobileAdsInitialized)

        // Listen to important context variables
        observeViewModel()

        navController = Navigation.findNavController(this, R.id.samba_nav_host_fragment)
        // The fallback returns false, so when navigateUp cannot go anywhere, onSupportNavigateUp
        // defers to super.
        appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinationIds).setOpenableLayout(findViewById<DrawerLayout>(R.id.drawer_layout)).setFallbackOnNavigateUpListener { false }.build()
        setupActionBarWithNavController(navController, appBarConfiguration)

        // Initialize important components
        setupNavigationListener()
        // Must follow the navController assignment above, because the listener is attached to it.
        setupDestinationListener()
        drawerListener = SambaDrawerListener(this)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerListener)
        // Every change of the player's empty state refreshes the small controls.
        playSystem.emptyLiveData.observe(this, ::onPlaySystemChanged)

        // Create the MediaBrowserCompat for the PlaybackService
        mediaBrowser = MediaBrowserCompat(this, ComponentName(this, PlaybackService::class.java), connectionCallback, null)

        // Playback Interactions
        viewModel.playPauseEvent.observe(this, ::onPlayPauseRequested)
        // Each view model event is routed to the session through mediaHelper.
        viewModel.nextEvent.observe(this, ::onNextRequested)
        viewModel.previousEvent.observe(this, ::onPreviousRequested)
        viewModel.seekEvent.observe(this, ::onSeekRequested)
    }

    ////////////////////////////////////////////////////////////////////

    private val controllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback()
    {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?)
        {
            viewModel.updateMetadata(metadata)
        }

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat)
        {
            viewModel.updatePlaybackState(playbackState)
        }
    }

    ///////////////////////////////////////////////////////////////////

    override fun onNewIntent(intent: Intent?)
    {
        super.onNewIntent(intent)

        // find plain intent extras
        intent?.extras?.let {
            // Extras are parsed into SambaActivityArgs. BrowseCache opens the cache path in the
            // local browser, under the cache title string, before navigating to local storage so
            // that screen shows it. Every other screen value is ignored.
            val args = SambaActivityArgs.fromBundle(it)

            when (args.screen) {
                SambaActivityScreen.BrowseCache -> {
                    LocalBrowser.getInstance().openPath(CacheManager.getCachePath(),resources.getString(R.string.sambaplayer_cache))
                    navController.navigate(R.id.action_global_localStorageFragment)
                }
                else -> Unit
            }
        }
    }

    override fun onPostCreate(savedState: Bundle?)
    {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")

        super.onPostCreate(savedState)

        // The rater's use count goes up only on a fresh launch, not when the activity is recreated
        // from saved state.
        if (savedState == null)
        {
            AppLog.debug("Quatalor launch event.")
            Quatalor.getRater().incrementUseCount()
        }
    }

    override fun onRestoreInstanceState(savedState: Bundle)
    {
        super.onRestoreInstanceState(savedState)
        // DrawerLayout restores its own open state, so the listener's flag is updated from it.
        drawerListener.setDrawerOpen(findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
    }

    override fun onResume()
    {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")

        super.onResume()
        // While this activity is in front, the volume keys adjust the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // Runs on every resume.
        updateChecker.checkForUpdates()
    }

    override fun onStart()
    {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")

        super.onStart()
        // On API 23 and above, storage permission is requested on every start, before the session
        // connection begins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) StoragePermissions.requestStoragePermission(this)
        mediaBrowser.connect()
    }

    override fun onStop()
    {
        super.onStop()
        // The controller is null if no connection was ever made, hence the safe call; the callback
        // is removed before the browser disconnects.
        MediaControllerCompat.getMediaController(this@SambaActivity)?.unregisterCallback(controllerCallback)
        mediaBrowser.disconnect()
    }

    /**
     * Also called from onConnectionFailed; it marks the view model as disconnected and drops the
     * helper.
     */
    fun onMediaDisconnected()
    {
        viewModel.connected.value = false
        mediaHelper = null
    }
}
