/*
 * Drives the activity through bookmarks made from the local and SMB browser screens, then checks
 * that the bookmarks screen lists, opens, reorders and deletes them. toggleBookmark works through
 * the menu item and its confirmation dialog, and files reads the browser's list. rows and
 * openBookmarks read the bookmarks RecyclerView, waiting until it shows the expected number of
 * rows. The SMB half needs the Samba server the class setup starts.
 */
package com.dalteno.sambaplayer.browse.bookmarks.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Environment
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalteno.sambaplayer.FileEntry
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.AppHost.idleUntil
import com.dalteno.sambaplayer.browse.browser.browseScreen
import com.dalteno.sambaplayer.browse.browser.local.LocalBrowser
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser
import com.dalteno.sambaplayer.browse.network.SambaHost
import com.dalteno.sambaplayer.ui.main.SambaActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Bookmarks made with the browsers' bookmark button, then the bookmarks screen, in the app's activity. */
@RunWith(RobolectricTestRunner::class)
class BookmarksScreenTest {

    companion object {
        @BeforeClass @JvmStatic
        fun samba() = SambaHost.start()
    }

    /**
     * Empty while no browser list is on screen, so idleUntil can poll it during navigation.
     */
    private fun files(activity: SambaActivity): List<String> =
        activity.findViewById<ListView>(R.id.listViewFiles)?.let { l ->
            (0 until l.count).map { (l.getItemAtPosition(it) as FileEntry).name } }.orEmpty()

    /** The browser's bookmark button, confirmed in its dialog. */
    private fun toggleBookmark(activity: SambaActivity, tag: String) {
        val screens = browseScreen(activity).parentFragmentManager
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark)
        // The dialog fragment appears asynchronously, so the helper waits for it by the tag that
        // tells an add dialog from a delete dialog.
        idleUntil { screens.findFragmentByTag(tag) != null }
        ((screens.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
    }

    private fun rows(activity: SambaActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.bookmarks_list)
        // Reads only attached child views, so it sees the rows that are laid out, which is enough
        // for the two rows used here.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    private fun openBookmarks(activity: SambaActivity, count: Int): RecyclerView {
        AppHost.nav(activity).navigate(R.id.action_global_bookmarksFragment)
        // Waits for the row count and not just the view, because the list can be on screen before
        // its rows are.
        idleUntil { activity.findViewById<RecyclerView>(R.id.bookmarks_list)?.childCount == count }
        return activity.findViewById(R.id.bookmarks_list)
    }

    @Test
    fun bookmarksFromBothBrowsersShowOpenSwipeAwayAndKeepADraggedOrder() {
        val music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        // The local folder needs one audio file; a.mp3 of 100 zero bytes is what the list must
        // show.
        File(music, "a.mp3").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(100))
        LocalBrowser.getInstance().openPath(music.path, "Music")
        val activity = AppHost.start()
        AppHost.nav(activity).navigate(R.id.localBrowserFragment)
        idleUntil { files(activity) == listOf("a.mp3") }
        toggleBookmark(activity, "add bookmark dialog")

        ShareBrowser.getInstance().openShare("SAMBATEST", "127.0.0.1", "music/", null, null, "music")
        AppHost.nav(activity).navigate(R.id.shareBrowserFragment)
        idleUntil { files(activity) == listOf("Album/", "intro.wav") }
        toggleBookmark(activity, "add bookmark dialog")
        // Pressed again, the button removes the share's bookmark; a third press adds it back.
        toggleBookmark(activity, "del bookmark dialog")
        // After an add and a delete, only the local bookmark is left, named after its folder
        // Music.
        openBookmarks(activity, 1)
        assertEquals(listOf("Music"), rows(activity))
        AppHost.nav(activity).navigate(R.id.shareBrowserFragment)
        idleUntil { files(activity) == listOf("Album/", "intro.wav") }
        toggleBookmark(activity, "add bookmark dialog")

        var list = openBookmarks(activity, 2)
        assertEquals(listOf("Music", "music on SAMBATEST"), rows(activity))

        // A tap opens the bookmarked folder.
        list.getChildAt(1).performClick()
        // The tapped row is the share, so the share browser opens on its root listing.
        idleUntil { files(activity) == listOf("Album/", "intro.wav") }
        assertEquals(R.id.shareBrowserFragment, AppHost.nav(activity).currentDestination?.id)

        // A drag, as the list's ItemTouchHelper reports it; the order holds when the screen reopens.
        list = openBookmarks(activity, 2)
        val callback = AppHost.touchCallback(list)
        val dragged = list.findViewHolderForAdapterPosition(1)!!
        // onMove followed by clearView stands for a finished drag of row 1 onto row 0. The new
        // order is stored, as reopening the screen after the welcome screen shows.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(0)!!)
        callback.clearView(list, dragged)
        AppHost.idle()
        AppHost.nav(activity).navigate(R.id.action_global_welcomeFragment)
        list = openBookmarks(activity, 2)
        assertEquals(listOf("music on SAMBATEST", "Music"), rows(activity))

        // A swipe deletes.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.START)
        // The swipe toward START hit the first row, which is now the share, so one row remains.
        idleUntil { list.childCount == 1 }
        assertEquals(listOf("Music"), rows(activity))
    }
}
