/*
 * Opens the scan screen in the activity and checks both ways to reach a server's share list:
 * tapping a host the scan found, and typing one into the manual server dialog. Both must end on
 * the share browser listing the test server's two shares.
 */
package com.dalteno.sambaplayer.browse.network

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalteno.sambaplayer.FileEntry
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.AppHost.idleUntil
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser
import com.dalteno.sambaplayer.ui.main.SambaActivity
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
        fun samba() = SambaHost.start()
    }

    /** The scan screen as the drawer opens it; no share folder open, so it stays there instead of going to the browser. */
    private fun scanScreen(): SambaActivity {
        ShareBrowser.getInstance().setRootFolder(null)
        val activity = AppHost.start()
        AppHost.nav(activity).navigate(R.id.action_global_scanNetworkFragment)
        AppHost.idle()
        return activity
    }

    private fun assertSharesListed(activity: SambaActivity) {
        // A lambda, so each poll looks the list up again once the share browser has replaced the
        // scan screen.
        val files = { activity.findViewById<ListView>(R.id.listViewFiles) }
        idleUntil { (files()?.count ?: 0) > 0 }
        assertEquals(R.id.shareBrowserFragment, AppHost.nav(activity).currentDestination?.id)
        assertEquals(listOf("music/", "private/"), (0 until files().count).map { (files().getItemAtPosition(it) as FileEntry).name })
    }

    @Test
    fun scanListsTheLoopbackHostAndOpeningItListsItsShares() {
        val activity = scanScreen()
        val grid = activity.findViewById<GridView>(R.id.gridViewDevices)
        idleUntil { grid.adapter != null && grid.adapter.count > 0 && !DeviceScanner.getInstance().isRunning }
        assertEquals(listOf("127.0.0.1"), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as Device).name })

        // Tapping the found host opens its shares.
        grid.performItemClick(null, 0, 0)
        assertSharesListed(activity)
    }

    @Test
    fun aManuallyEnteredHostOpensAndListsItsShares() {
        val activity = scanScreen()
        activity.findViewById<Button>(R.id.button_manual_server).performClick()
        AppHost.idle()
        // The dialog lives in the navigation host's child fragment manager, where the screens are.
        val screens = activity.supportFragmentManager.findFragmentById(R.id.samba_nav_host_fragment)!!.childFragmentManager
        val dialog = (screens.findFragmentByTag("manual server") as DialogFragment).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.server).setText("127.0.0.1")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertSharesListed(activity)
        assertEquals("127.0.0.1", activity.findViewById<TextView>(R.id.folderName).text.toString())
    }
}
