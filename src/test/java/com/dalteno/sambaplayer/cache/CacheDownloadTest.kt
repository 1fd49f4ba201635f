/*
 * Tests the SMB track cache end to end under Robolectric. The share's tracks are put in the app's
 * playlist, the playlist screen's download menu is confirmed, and the CacheDownloadService the
 * downloader asks the system to start is then built and started by hand. Progress is read from the
 * downloader's progressSubject as a countdown of tracks left. Each cached file is compared byte
 * for byte with the share's file. The cancel test parks the download thread inside a pendingItems
 * subscriber with two latches, so the cache manager's cancel button is pressed between the first
 * copy and the second.
 */
package com.dalteno.sambaplayer.cache

import android.app.AlertDialog
import android.app.Notification
import android.content.Intent
import android.os.Environment
import android.view.View
import app.playlist.SmbTrack
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.AppHost.idleUntil
import com.dalteno.sambaplayer.CacheManager
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.preferences.SettingsActivity
import com.dalteno.sambaplayer.ui.main.SambaActivity
import com.dalteno.sambaplayer.ui.playlist.PlaylistFragment
import java.io.File
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment

/** Track cache, against the loopback Samba's guest share "music" (src/test/samba/start.sh). */
@RunWith(RobolectricTestRunner::class)
class CacheDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder served as the share "music"; cached copies are compared against these files.
     */
    private val share = File("/tmp/sambaplayer-samba/music")
    /**
     * Paths relative to the share; their order fixes the playlist order, so tracks[i] and names[i]
     * always name the same file.
     */
    private val names = listOf("intro.wav", "Album/01 first.wav", "Album/02 second.wav")

    @Before
    fun mountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        CacheManager.setCacheOnSdCard(false) // the cache folder is resolved again on this test's storage
    }

    /**
     * Each track takes its display name from the last path segment and its size from the local
     * file (File.length gives 0 for a missing file), on the loopback host.
     */
    private fun smbTracks() = names.map { SmbTrack(File(it).name, File(share, it).length(), null, null, "music/$it", "127.0.0.1", "127.0.0.1") }

    /** The app started, the share's tracks in its playlist, on the playlist screen. */
    private fun playlistScreen(): PlaylistFragment {
        val activity = AppHost.start()
        // First waits for the play system to publish a playlist at all, then for it to hold
        // exactly the three added tracks, so the screen opens on the full list.
        idleUntil { activity.playSystem.playlistSubject.hasValue() }
        activity.playSystem.addTracks(smbTracks())
        idleUntil { activity.playSystem.playlistSubject.value?.size == names.size }
        AppHost.nav(activity).navigate(R.id.action_global_playlistFragment)
        val host = activity.supportFragmentManager.findFragmentById(R.id.samba_nav_host_fragment)!!
        // Navigation completes on later looper turns, so the nav host's primary fragment is polled
        // until it is the playlist.
        idleUntil { host.childFragmentManager.primaryNavigationFragment is PlaylistFragment }
        return host.childFragmentManager.primaryNavigationFragment as PlaylistFragment
    }

    /**
     * Reads the tracks back as the play system holds them, which are the ones the downloader and
     * handlers work with.
     */
    private fun playlistTracks(fragment: PlaylistFragment) =
        (fragment.requireActivity() as SambaActivity).playSystem.playlistSubject.value!!.map { it.track as SmbTrack }

    /** Menu "download playlist", confirmed; the service the downloader starts is then run as the system would. */
    private fun downloadPlaylist(fragment: PlaylistFragment): ServiceController<CacheDownloadService> {
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_download))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var start: Intent? = null
        // nextStartedService removes each intent it returns, so any other started service is
        // dropped and only the CacheDownloadService intent is kept in start.
        idleUntil {
            shadowOf(app).nextStartedService?.takeIf { it.component?.className == CacheDownloadService::class.java.name }?.also { start = it } != null
        }
        // Robolectric does not run a started service by itself: create() runs onCreate, then
        // startCommand delivers the intent with flags 0 and start id 1.
        return Robolectric.buildService(CacheDownloadService::class.java, start).create().startCommand(0, 1)
    }

    @Test
    fun downloadPlaylistCopiesTheSmbTracksIntoTheCacheWithProgressAndTheyThenPlayFromTheCache() {
        val fragment = playlistScreen()
        val tracks = playlistTracks(fragment)
        // a partial copy left by an earlier attempt is completed from where it stopped
        File(tracks[1].getCachePath()).apply { parentFile!!.mkdirs(); writeBytes(File(share, names[1]).readBytes().copyOf(1000)) }
        // Synchronized because progress values may arrive on the download thread while the test
        // thread reads the list.
        val left = Collections.synchronizedList(mutableListOf<Int>())
        fragment.cacheDownloader.progressSubject.subscribe { left += it }

        val service = downloadPlaylist(fragment).get()
        // The count 3 shows that all three tracks were queued, the partly copied one included.
        assertEquals(app.getString(R.string.caching_notification_content, 3),
            shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        idleUntil { shadowOf(service).isStoppedBySelf }

        // One value before any copy and one per finished track: 3 left, then 2, 1 and 0.
        assertEquals(listOf(3, 2, 1, 0), left)
        assertEquals(View.GONE, fragment.requireActivity().findViewById<View>(R.id.downloadIndicatorView).visibility)
        // The resumed track matching byte for byte shows that the bytes after the first 1000 were
        // appended in place.
        names.forEachIndexed { i, name -> assertArrayEquals(File(share, name).readBytes(), File(tracks[i].getCachePath()).readBytes()) }
        for (track in tracks) {
            val source = track.getHandler()
            // A cached track's handler reads the cache path and is not serving a stream.
            assertEquals(track.getCachePath(), source.path)
            assertFalse(source.isServing)
        }
    }

    @Test
    fun cancelInTheCacheManagerOpenedFromThePlaylistStopsTheDownloads() {
        val fragment = playlistScreen()
        val tracks = playlistTracks(fragment)
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_manage_downloads))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java,
            shadowOf(fragment.requireActivity()).nextStartedActivity).setup().get()
        val copied = CountDownLatch(1)
        val cancelled = CountDownLatch(1)
        // This subscriber runs on the thread that emits, so it blocks that thread after the first
        // item until the test releases it; the 10-second timeouts bound the wait if the test
        // fails.
        fragment.cacheDownloader.pendingItems.subscribe { copied.countDown(); cancelled.await(10, SECONDS) }

        val service = downloadPlaylist(fragment).get()
        assertTrue(copied.await(10, SECONDS)) // the first track is copied; the download thread waits here
        val downloading = settings.findViewById<View>(R.id.groupDownloading)
        // The settings screen shows its downloading group only once it sees the running download.
        idleUntil { downloading.visibility == View.VISIBLE }
        settings.findViewById<View>(R.id.buttonCancelDownload).performClick()
        // The downloader is released only after downloads are off, so when its thread resumes it
        // copies nothing more.
        idleUntil { !fragment.cacheDownloader.isDownloadEnabled }
        cancelled.countDown()
        idleUntil { shadowOf(service).isStoppedBySelf }

        assertTrue(File(tracks[0].getCachePath()).exists())
        assertFalse(File(tracks[1].getCachePath()).exists())
        assertFalse(File(tracks[2].getCachePath()).exists())
        assertEquals(View.GONE, downloading.visibility)
    }

    @Test
    fun processQueueEndsOnceEachQueuedTrackIsTakenEvenWhenAllWereCachedBefore() {
        // The service is created but never started, so processQueue is driven directly by the
        // test.
        val service = Robolectric.buildService(CacheDownloadService::class.java).create().get()
        val playSystem = service.playSystem
        val downloader = service.cacheDownloader
        val tracks = smbTracks()
        // Every track is already in the cache before it is queued.
        names.forEachIndexed { i, name -> File(share, name).copyTo(File(tracks[i].getCachePath()), overwrite = true) }
        idleUntil { playSystem.playlistSubject.hasValue() }
        playSystem.addTracks(tracks)
        idleUntil { playSystem.playlistSubject.value?.size == names.size }
        playSystem.queueAllForDownloadAndNotify()
        idleUntil { downloader.isDownloadEnabled }
        val left = Collections.synchronizedList(mutableListOf<Int>())
        downloader.progressSubject.subscribe { left += it }

        // processQueue runs on its own thread so run.get can bound it with a timeout; a queue that
        // never ends fails with a timeout instead of hanging the test.
        val run = Executors.newSingleThreadExecutor().submit(Callable { downloader.processQueue() })
        assertTrue(run.get(10, SECONDS))
        // A track that is already cached still counts down once when it is taken.
        assertEquals(listOf(3, 2, 1, 0), left)
        assertEquals(0, playSystem.downloadQueueSize)
    }
}
