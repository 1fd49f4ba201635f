package com.dalteno.sambaplayer.browse.network

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.service.media.MediaBrowserService
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import org.robolectric.RuntimeEnvironment
import android.widget.GridView
import android.widget.ListView
import androidx.navigation.Navigation
import com.dalteno.sambaplayer.FileEntry
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser
import com.dalteno.sambaplayer.ui.main.SambaActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The scan screen as the app opens it, against the Samba server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ScanNetworkScreenTest {

    companion object {
        @BeforeClass @JvmStatic
        fun samba() {
            SambaHost.start()
            // The device's own address (127.0.0.2) is skipped, so the scan reaches 127.0.0.1.
            System.setProperty("sambaplayer.scan.subnet", "127.0.0.2/24")
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scanListsTheLoopbackHostAndOpeningItListsItsShares() {
        ShareBrowser.getInstance().setRootFolder(null)
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(PlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java),
            service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)))
        val activity = Robolectric.buildActivity(SambaActivity::class.java).setup().get()
        val nav = Navigation.findNavController(activity, R.id.samba_nav_host_fragment)
        nav.navigate(R.id.action_global_scanNetworkFragment)
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.findViewById<GridView>(R.id.gridViewDevices)
        idleUntil { grid.adapter != null && grid.adapter.count > 0 && !DeviceScanner.getInstance().isRunning }
        assertEquals(listOf("127.0.0.1"), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as Device).name })

        grid.performItemClick(null, 0, 0)
        idleUntil { (activity.findViewById<ListView>(R.id.listViewFiles)?.adapter?.count ?: 0) > 0 }
        assertEquals(R.id.shareBrowserFragment, nav.currentDestination?.id)
        val files = activity.findViewById<ListView>(R.id.listViewFiles)
        assertEquals(listOf("music/", "private/"), (0 until files.count).map { (files.getItemAtPosition(it) as FileEntry).name })
    }
}
