/*
 * Tests the settings screens opened from the main activity: the cache manager's usage, delete,
 * browse and move-to-card actions, the card's mount broadcasts, and the usage stats and player
 * preference pages. Each test starts the main activity, navigates to the settings route, builds
 * the SettingsActivity the main activity asked for, and clicks preferences in its nav host. Before
 * each test, external storage is mounted, the card is a fresh temporary folder, and the cache is
 * set back to internal. Only tests that declare ShadowSdCardEnvironment in @Config see the card as
 * an app cache dir. Cache files are written as root/host/music/intro.wav.
 */
package com.dalteno.sambaplayer.preferences

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.test.platform.app.InstrumentationRegistry
import com.dalteno.sambaplayer.browse.browser.local.LocalBrowser
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dalteno.sambaplayer.AppHost.idle
import com.dalteno.sambaplayer.AppHost.nav
import com.dalteno.sambaplayer.AppHost.start
import com.dalteno.sambaplayer.CacheManager
import com.dalteno.sambaplayer.MediaUtils
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.ui.main.SambaActivity
import com.dalteno.sambaplayer.ui.main.SambaActivityScreen
import timber.log.Timber
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowProgressDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val folders = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun mountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The card shadow reads this static field, so it is set before every test, to a folder
        // unique to the test.
        ShadowSdCardEnvironment.sdCard = folders.newFolder("sdcard")
        CacheManager.setCacheOnSdCard(false) // the cache folder is resolved again on this test's storage
    }

    /** Settings opened from the main screen's drawer action, as the app opens them. */
    private lateinit var main: SambaActivity

    /**
     * Also stores the main activity in main, which the browse test later hands the new intent.
     */
    private fun openSettings(): NavHostFragment {
        main = start()
        nav(main).navigate(R.id.action_global_settingsActivity)
        // Robolectric records the started intent instead of launching it, so the settings activity
        // is built from that intent and set up.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        return settings.supportFragmentManager.findFragmentById(R.id.settings_nav_host_fragment) as NavHostFragment
    }

    /**
     * Only valid from the root page, because the cast fails on any other fragment; idle lets
     * navigation settle before the new primary fragment is returned.
     */
    private fun open(host: NavHostFragment, key: String): Fragment {
        (host.childFragmentManager.primaryNavigationFragment as MainPreferenceFragment).findPreference<Preference>(key)!!.performClick()
        idle()
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * Writes a zero-filled file of the given size, creating its folders, and returns it.
     */
    private fun cacheFile(root: String, bytes: Int) =
        File(root, "127.0.0.1/music/intro.wav").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    @Test
    fun theCacheManagerShowsTheUsageDeletesTheCacheAndBrowsesIt() {
        // Written before the settings open, so the usage shown includes it.
        val cached = cacheFile(CacheManager.getCachePath(), 5000)
        val host = openSettings()
        open(host, "cache_manager")
        assertEquals(R.id.cacheManagerFragment, host.navController.currentDestination?.id)
        val settings = host.requireActivity()
        CacheMoveTask.cancelMove() // no move running: nothing to cancel

        val usage = settings.findViewById<TextView>(R.id.textInternal).text.toString()
        // The usage text shows the 5000 bytes formatted as the app formats sizes.
        assertTrue(usage, usage.contains(MediaUtils.formatFileSize(5000)))
        val delete = settings.findViewById<View>(R.id.buttonDeleteCache)
        delete.performClick()
        assertFalse(cached.exists())
        assertEquals(0, CacheManager.getDirectorySize(CacheManager.getCachePath(), true))
        // With nothing left to delete, the delete button is hidden.
        assertEquals(View.INVISIBLE, delete.visibility)

        settings.findViewById<View>(R.id.buttonBrowseCache).performClick()
        val browse = shadowOf(settings).nextStartedActivity
        assertEquals(SambaActivity::class.java.name, browse.component?.className)
        assertEquals(SambaActivityScreen.BrowseCache, browse.getSerializableExtra("screen"))
        // singleTask: the running activity gets the intent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(main.componentName, 0).launchMode)
        // The intent is delivered as a new intent to the running main activity, as singleTask
        // would deliver it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, browse)
        idle()
        assertEquals(R.id.localBrowserFragment, nav(main).currentDestination?.id)
        // The local browser opens on the cache folder itself.
        assertEquals(CacheManager.getCachePath(), LocalBrowser.getInstance().currentFolder.path)
    }

    @Test
    @Config(shadows = [ShadowSdCardEnvironment::class])
    fun theCacheIsOnTheCardOnlyWhileItIsMountedAndAMoveThereTakesTheFiles() {
        val internal = CacheManager.getCachePath()
        // The cache's card location is a SambaPlayerCache folder on the card, with a trailing
        // separator.
        val onCard = ShadowSdCardEnvironment.sdCard.absolutePath + "/SambaPlayerCache/"
        val cached = cacheFile(internal, 5000)
        // The card is mounted before the settings open, so the card option is offered.
        ShadowEnvironment.setExternalStorageState(ShadowSdCardEnvironment.sdCard, Environment.MEDIA_MOUNTED)
        val host = openSettings()
        open(host, "cache_manager")
        val settings = host.requireActivity()

        settings.findViewById<RadioButton>(R.id.radioButtonSdCard).performClick()
        // Choosing the card switches the cache path at once, before any files move.
        assertEquals(onCard, CacheManager.getCachePath())
        settings.findViewById<View>(R.id.buttonMoveCache).performClick()
        idle()
        val progress = ShadowProgressDialog.getLatestDialog() as ProgressDialog
        var waits = 0
        // Idles until the progress dialog closes, at most 100 times, so a move that never ends
        // fails the assertions instead of hanging.
        while (progress.isShowing && waits++ < 100) idle()
        // One file to move, so both the maximum and the final progress are 1.
        assertEquals(1, progress.max)
        assertEquals(1, progress.progress)
        assertEquals(5000L, File(onCard, "127.0.0.1/music/intro.wav").length())
        // The file is moved, not copied: it is on the card and gone from internal storage.
        assertFalse(cached.exists())

        // the card goes away: after the system's broadcast the cache is internal again, and back on the card once it returns
        ShadowEnvironment.setExternalStorageState(ShadowSdCardEnvironment.sdCard, Environment.MEDIA_REMOVED)
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(ShadowSdCardEnvironment.sdCard)))
        // Advancing the main looper by a second runs the receiver and anything it posts within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(internal, CacheManager.getCachePath())
        // While the card is removed, the app reports it as not ready for the cache.
        assertFalse(CacheManager.isSdCardCacheReady())
        ShadowEnvironment.setExternalStorageState(ShadowSdCardEnvironment.sdCard, Environment.MEDIA_MOUNTED)
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(ShadowSdCardEnvironment.sdCard)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(onCard, CacheManager.getCachePath())
    }

    @Test
    @Config(shadows = [ShadowSdCardEnvironment::class])
    fun cancellingAMoveKeepsTheLocationInUseAndLeavesTheFilesWhereTheyWere() {
        val cached = cacheFile(CacheManager.getCachePath(), 5000)
        ShadowEnvironment.setExternalStorageState(ShadowSdCardEnvironment.sdCard, Environment.MEDIA_MOUNTED)
        val host = openSettings()
        open(host, "cache_manager")
        val settings = host.requireActivity()
        settings.findViewById<RadioButton>(R.id.radioButtonSdCard).performClick()
        // Read after choosing the card, so this is the card path the cancelled move must keep.
        val inUse = CacheManager.getCachePath()

        ShadowPausedAsyncTask.overrideExecutor { } // the move's thread has not copied anything when Cancel is pressed
        val move = settings.findViewById<View>(R.id.buttonMoveCache)
        move.performClick()
        val progress = ShadowProgressDialog.getLatestDialog() as ProgressDialog
        // Cancel is the dialog's negative button.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()

        assertFalse(progress.isShowing)
        assertEquals(inUse, CacheManager.getCachePath())
        // The internal file keeps all 5000 bytes.
        assertEquals(5000L, cached.length())
        assertTrue(move.isEnabled && move.visibility == View.VISIBLE) // still offered
    }

    @Test
    fun usageStatsSwitchTurnsAnalyticsOffAndOnAndThePlayerEntryOpensTheBatterySettings() {
        val host = openSettings()
        val events = mutableListOf<String>()
        // Keeps the third word of each "analytics event ..." message, so "analytics event opt_out"
        // adds "opt_out".
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith("analytics event ")) events += message.split(" ")[2]
            }
        })
        val disable = (open(host, "usage_stats") as PreferenceFragmentCompat).findPreference<Preference>("disable_usage_stats")!!
        disable.performClick()
        start() // the app started again while opted out sends no events
        disable.performClick()
        // Removes the tree so it does not collect messages in later tests.
        Timber.uprootAll()
        // Only the two toggles were logged: the restart while opted out added nothing.
        assertEquals(listOf("opt_out", "opt_in"), events)

        // Back to the root page, which open needs for its cast.
        host.navController.popBackStack()
        idle()
        val doze = (open(host, "player") as PreferenceFragmentCompat).findPreference<Preference>("doze_mode_whitelist")!!
        assertTrue(doze.isVisible)
        doze.performClick()
        // The entry starts the system's battery optimization settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(host.requireActivity()).nextStartedActivity.action)
    }
}
