/*
 * Exercises the SMB browser screen in the activity against the local Samba server. It covers
 * listing and moving through folders, queueing tracks into the play system, the error dialog for a
 * share that cannot be listed, and the login dialog with its saved bookmark. open seeds
 * ShareBrowser with a share before the activity starts, so the screen lists it as soon as it
 * opens. Helpers read the ListView entries and the playlist, whose SMB tracks carry share-relative
 * paths such as music/Album/01 first.wav.
 */
package com.dalteno.sambaplayer.browse.browser

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.fragment.app.DialogFragment
import app.playlist.SmbTrack
import com.dalteno.sambaplayer.FileEntry
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.AppHost.idle
import com.dalteno.sambaplayer.AppHost.idleUntil
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser
import com.dalteno.sambaplayer.browse.network.SambaHost
import com.dalteno.sambaplayer.ui.main.SambaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SMB browser screen in the app's activity, against the Samba server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ShareBrowserScreenTest {

    companion object {
        @BeforeClass @JvmStatic
        fun samba() = SambaHost.start()
    }

    private fun list(activity: SambaActivity) = activity.findViewById<ListView>(R.id.listViewFiles)

    private fun shown(activity: SambaActivity): List<String> =
        list(activity).let { l -> (0 until l.count).map { (l.getItemAtPosition(it) as FileEntry).name } }

    private fun awaitList(activity: SambaActivity, names: List<String>) {
        idleUntil { shown(activity) == names }
        // The assertion repeats the condition so a mismatch reports both the expected and the
        // shown lists.
        assertEquals(names, shown(activity))
    }

    private fun click(activity: SambaActivity, position: Int) {
        // A click with a null view. On a folder it opens the folder and on a track it checks the
        // track, which the tests below rely on.
        list(activity).performItemClick(null, position, 0)
        idle()
    }

    /**
     * The cast holds only while every queued item is an SmbTrack, as in these tests.
     */
    private fun queue(activity: SambaActivity) =
        activity.playSystem.playlistSubject.value!!.map { (it.track as SmbTrack).path }

    /** Opens a share as the bookmarks screen does: the browser gets its folder, then the screen opens. */
    private fun open(share: String): SambaActivity {
        ShareBrowser.getInstance().openShare("SAMBATEST", "127.0.0.1", "$share/", null, null, share)
        val activity = AppHost.start()
        AppHost.nav(activity).navigate(R.id.shareBrowserFragment)
        idle()
        return activity
    }

    @Test
    fun listsEntersGoesUpAndQueuesTheSelectionOrTheWholeFolder() {
        val activity = open("music")
        // Folders come first and carry a trailing slash; the folder name shown is the share's
        // name.
        awaitList(activity, listOf("Album/", "intro.wav"))
        assertEquals("music", activity.findViewById<TextView>(R.id.folderName).text.toString())
        click(activity, 0)
        awaitList(activity, listOf("01 first.wav", "02 second.wav"))
        activity.findViewById<android.view.View>(R.id.upFolder).performClick()
        awaitList(activity, listOf("Album/", "intro.wav"))

        // A checked track starts the action mode; "add last" queues it.
        click(activity, 1)
        // Position 1 was intro.wav, the only track at the share root, and add last queues it at
        // the end.
        browseScreen(activity).tapActionItem(R.id.menu_add_last)
        idleUntil { activity.playSystem.playlistSubject.value.orEmpty().isNotEmpty() }
        assertEquals(listOf("music/intro.wav"), queue(activity))

        click(activity, 0)
        awaitList(activity, listOf("01 first.wav", "02 second.wav"))
        click(activity, 1)
        browseScreen(activity).tapActionItem(R.id.menu_add_last)
        idleUntil { queue(activity).size == 2 }
        assertEquals(listOf("music/intro.wav", "music/Album/02 second.wav"), queue(activity))

        // "Add next" puts it right after the current track (the first one added).
        click(activity, 0)
        // The queue is intro.wav then 02 second with current index 0, so add next slots 01 first
        // in at index 1, between them.
        browseScreen(activity).tapActionItem(R.id.menu_add_next)
        idleUntil { queue(activity).size == 3 }
        assertEquals(listOf("music/intro.wav", "music/Album/01 first.wav", "music/Album/02 second.wav"), queue(activity))
        assertEquals(0, activity.playSystem.indexSubject.value)

        // "Play all" makes the folder's tracks a new playlist and opens the player.
        shadowOf(activity).clickMenuItem(R.id.menu_play_all)
        // Play all replaces the whole playlist with the shown folder's two tracks, dropping
        // intro.wav.
        idleUntil { queue(activity).size == 2 }
        assertEquals(listOf("music/Album/01 first.wav", "music/Album/02 second.wav"), queue(activity))
        assertEquals(R.id.playerFragment, AppHost.nav(activity).currentDestination?.id)

        // "Add next and play" does the same with the selection alone.
        AppHost.nav(activity).navigate(R.id.shareBrowserFragment)
        // Back in the browser, the listing is still Album.
        idle()
        awaitList(activity, listOf("01 first.wav", "02 second.wav"))
        click(activity, 1)
        browseScreen(activity).tapActionItem(R.id.menu_add_next_and_play)
        idleUntil { queue(activity).size == 1 }
        assertEquals(listOf("music/Album/02 second.wav"), queue(activity))
        // The playlist now holds only the one checked track, played from index 0.
        assertEquals(0, activity.playSystem.indexSubject.value)
        assertEquals(R.id.playerFragment, AppHost.nav(activity).currentDestination?.id)
    }

    @Test
    fun aShareThatCannotBeListedShowsTheErrorDialogWhoseBackLeavesTheBrowser() {
        val activity = open("nosuchshare")
        val screens = browseScreen(activity).parentFragmentManager
        // nosuchshare cannot be listed, so the screen shows its error dialog instead of files.
        idleUntil { screens.findFragmentByTag("error_dialog") != null }
        val dialog = (screens.findFragmentByTag("error_dialog") as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The test checks only that the browser is left, not which screen comes next.
        assertNotEquals(R.id.shareBrowserFragment, AppHost.nav(activity).currentDestination?.id)
    }

    @Test
    fun protectedShareAsksForTheLoginAgainOnAWrongOneAndSavesTheRightOneInItsBookmarkWhichOpensItAgain() {
        // Opens the host itself, whose listing is its shares.
        ShareBrowser.getInstance().openHost("SAMBATEST", "127.0.0.1", "127.0.0.1")
        val activity = AppHost.start()
        AppHost.nav(activity).navigate(R.id.shareBrowserFragment)
        idle()
        awaitList(activity, listOf("music/", "private/"))
        click(activity, 1)
        val screens = browseScreen(activity).parentFragmentManager
        // Fills and confirms the login dialog with save checked. It waits for the dialog first,
        // since a rejected login brings the dialog back.
        fun login(user: String, password: String) {
            idleUntil { screens.findFragmentByTag("user_pass_dialog") != null }
            val dialog = (screens.findFragmentByTag("user_pass_dialog") as DialogFragment).dialog as AlertDialog
            dialog.findViewById<EditText>(R.id.username).setText(user)
            dialog.findViewById<EditText>(R.id.password).setText(password)
            dialog.findViewById<CheckBox>(R.id.save).isChecked = true
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // The wrong password must bring the dialog back for a second try; the right one lists the
        // private share's only file.
        login("sambaplayer", "wrong")
        login("sambaplayer", "sambapass")
        awaitList(activity, listOf("secret.wav"))

        // With save checked, the login became a bookmark named after the share, holding its path
        // and credentials.
        val bookmarks = browseScreen(activity).bookmarksRepo.getBookmarksLiveData().apply { observeForever {} }
        idleUntil { bookmarks.value.orEmpty().isNotEmpty() }
        val saved = bookmarks.value!!.single() as app.bookmarks.Bookmark.Smb
        assertEquals(listOf("private", "127.0.0.1", "private/", "sambaplayer", "sambapass"),
            listOf(saved.name, saved.hostIp, saved.smbPath, saved.user, saved.password))

        // Opened again, the saved login is tried before any prompt, even with a bookmark lookup slower than the server.
        activity.findViewById<android.view.View>(R.id.upFolder).performClick()
        awaitList(activity, listOf("music/", "private/"))
        // Delays every Room disk task by one second, so the bookmark lookup finishes well after
        // the server would have answered.
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = super.executeOnDiskIO { Thread.sleep(1000); runnable.run() }
        })
        try {
            click(activity, 1)
            awaitList(activity, listOf("secret.wav"))
        } finally {
            // Restores the default executor even when the test fails, so the delay cannot spill
            // into other tests.
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
        // No login dialog means the saved credentials were used even though the lookup was slow.
        assertNull(screens.findFragmentByTag("user_pass_dialog"))
    }
}
