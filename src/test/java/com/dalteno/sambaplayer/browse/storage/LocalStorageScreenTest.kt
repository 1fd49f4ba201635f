/*
 * Checks how the local storage screen lists storage locations and opens one, and how
 * StorageLocator derives locations from the folders the platform reports. The first test runs in
 * the activity on a mounted external storage whose Music folder holds a subfolder, two audio files
 * and a text file. The second test calls StorageLocator directly, through a context whose
 * getExternalFilesDirs answer is set for each call.
 */
package com.dalteno.sambaplayer.browse.storage

import android.content.ContextWrapper
import android.os.Environment
import android.view.View
import androidx.appcompat.widget.ActionBarContextView
import android.widget.GridView
import android.widget.ListView
import app.playlist.LocalTrack
import com.dalteno.sambaplayer.FileEntry
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.AppHost.idleUntil
import com.dalteno.sambaplayer.browse.browser.browseScreen
import com.dalteno.sambaplayer.browse.browser.tapActionItem
import com.dalteno.sambaplayer.browse.browser.local.LocalBrowser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalStorageScreenTest {

    @Test
    fun listsTheLocationsAndTheAudioOfOneWhichQueuesIntoThePlaylist() {
        val music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        // Marks the storage above Music as mounted so it is offered as a location.
        ShadowEnvironment.setExternalStorageState(music.parentFile, Environment.MEDIA_MOUNTED)
        File(music, "Live").mkdirs()
        for (name in listOf("b.mp3", "a.flac", "notes.txt")) File(music, name).writeBytes(ByteArray(100))
        LocalBrowser.getInstance().setRootFolder(null)

        val activity = AppHost.start()
        AppHost.nav(activity).navigate(R.id.action_global_localStorageFragment)
        AppHost.idle()
        val grid = activity.findViewById<GridView>(R.id.gridViewStorages)
        idleUntil { grid.adapter != null }
        val storages = (0 until grid.count).map { grid.getItemAtPosition(it) as LocalStorageInfo }
        // (The app's cache folder, when one is set, comes after these.)
        assertEquals(listOf(activity.getString(R.string.internal_memory), "Music"), storages.take(2).map { it.describe(activity) })
        // The internal memory entry is the folder that holds Music.
        assertEquals(music.parent, storages[0].path)

        grid.performItemClick(null, 1, 1)
        val files = { activity.findViewById<ListView>(R.id.listViewFiles) }
        idleUntil { (files()?.count ?: 0) > 0 }
        assertEquals(R.id.localBrowserFragment, AppHost.nav(activity).currentDestination?.id)
        // notes.txt is not listed, and the Live folder comes before the audio files.
        assertEquals(listOf("Live", "a.flac", "b.mp3"), (0 until files().count).map { (files().getItemAtPosition(it) as FileEntry).name })

        // A checked track brings up the action mode over the toolbar; its "Select all" counts every track, "add next" queues them.
        val content = activity.findViewById<View>(R.id.drawer_layout)
        // The drawer's top offset is measured before the action mode starts. It is unchanged
        // afterwards, which shows the bar is laid over the toolbar instead of pushing the content
        // down.
        val top = { IntArray(2).also { content.getLocationInWindow(it) }[1] }
        val before = top()
        val bar = { activity.findViewById<ActionBarContextView>(R.id.action_mode_bar) }
        files().performItemClick(null, 1, 0)
        AppHost.idle()
        assertEquals("1", bar().title)
        assertEquals(before, top())
        browseScreen(activity).tapActionItem(R.id.menu_select_all)
        // Select all gives 2, not 3, because the Live folder is not counted.
        assertEquals("2", bar().title)
        browseScreen(activity).tapActionItem(R.id.menu_add_next)
        idleUntil { activity.playSystem.playlistSubject.value.orEmpty().size == 2 }
        // Queued into an empty playlist, the tracks keep list order and carry absolute paths.
        assertEquals(listOf("${music.path}/a.flac", "${music.path}/b.mp3"),
            activity.playSystem.playlistSubject.value!!.map { (it.track as LocalTrack).filePath })
    }

    @Test
    fun aMountedSdCardIsListedFromItsTopmostMountedFolderAndAnAbsentOneNot() {
        val app = RuntimeEnvironment.getApplication()
        val root = RuntimeEnvironment.getTempDirectory().create("volumes").toFile()
        val internal = File(root, "emulated/0")
        val sd = File(root, "ABCD-1234")
        // The app's files folder inside a volume, as getExternalFilesDirs reports it.
        val appDir = "Android/data/${app.packageName}/files"
        ShadowEnvironment.setExternalStorageState(internal, Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED)
        // The platform's answer: one app folder per volume, null for a volume that is not there.
        fun withDirs(vararg dirs: File?) = object : ContextWrapper(app) {
            override fun getExternalFilesDirs(type: String?): Array<File?> = arrayOf(*dirs)
        }
        // Music and cache roots are filtered out so only the volume entries remain.
        fun listed(vararg dirs: File?) = StorageLocator.listStorages(withDirs(*dirs))
            .filter { it.rootType != LocalStorageInfo.RootType.MUSIC && it.rootType != LocalStorageInfo.RootType.CACHE }
            .map { Triple(it.path, it.rootType, it.removable) }

        // From each app folder, the listed path is the volume root that was marked mounted.
        // Internal memory is primary and fixed; the card is secondary and removable.
        assertEquals(listOf(Triple(internal.path, LocalStorageInfo.RootType.PRIMARY, false),
                Triple(sd.path, LocalStorageInfo.RootType.SECONDARY, true)),
            listed(File(internal, appDir), File(sd, appDir)))
        // A null entry for the card leaves only internal memory.
        assertEquals(listOf(Triple(internal.path, LocalStorageInfo.RootType.PRIMARY, false)),
            listed(File(internal, appDir), null))
    }
}
