package com.dalteno.sambaplayer.browse.network

import android.widget.GridView
import android.widget.ListView
import com.dalteno.sambaplayer.FileEntry
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.browse.ScreenHost
import com.dalteno.sambaplayer.browse.ScreenHost.idleUntil
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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

    @Test
    fun scanListsTheLoopbackHostAndOpeningItListsItsShares() {
        // No share folder open, so the screen stays on the scan instead of going to the browser.
        ShareBrowser.getInstance().setRootFolder(null)
        val activity = ScreenHost.start()
        ScreenHost.nav(activity).navigate(R.id.action_global_scanNetworkFragment)
        ScreenHost.idle()
        val grid = activity.findViewById<GridView>(R.id.gridViewDevices)
        idleUntil { grid.adapter != null && grid.adapter.count > 0 && !DeviceScanner.getInstance().isRunning }
        assertEquals(listOf("127.0.0.1"), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as Device).name })

        grid.performItemClick(null, 0, 0)
        val files = { activity.findViewById<ListView>(R.id.listViewFiles) }
        idleUntil { (files()?.count ?: 0) > 0 }
        assertEquals(R.id.shareBrowserFragment, ScreenHost.nav(activity).currentDestination?.id)
        assertEquals(listOf("music/", "private/"), (0 until files().count).map { (files().getItemAtPosition(it) as FileEntry).name })
    }
}
