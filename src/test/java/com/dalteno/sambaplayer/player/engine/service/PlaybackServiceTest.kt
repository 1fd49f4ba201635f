package com.dalteno.sambaplayer.player.engine.service

import android.media.session.MediaSession
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.playlist.LocalTrack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A local file the MediaPlayer shadow knows as a one-minute track, or fails to open. */
    private fun localTrack(name: String, unreadable: Boolean = false): LocalTrack {
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(16)) }
        if (unreadable) ShadowMediaPlayer.addException(DataSource.toDataSource(file.path), IOException("unreadable"))
        else ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(60_000, 0))
        return LocalTrack(name, 16, file.path)
    }

    /** PlaySystem works on the io scheduler and answers on the main looper. */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The session's callback, as the system's media session service calls it for a controller's transport. */
    private fun transport(service: PlaybackService): MediaSession.Callback {
        val session = ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession").mediaSession
        return ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(session, "mCallback"), "mCallback")
    }

    private fun serviceWith(vararg tracks: LocalTrack): PlaybackService {
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        waitFor { service.playSystem.playlistSubject.hasValue() }
        service.playSystem.addTracks(tracks.toList())
        waitFor { service.playSystem.playlistSubject.value!!.size == tracks.size && service.playbackState == PlaybackStateCompat.STATE_STOPPED }
        return service
    }

    @Test
    fun playsThePlaylistThroughTheSessionTransport() {
        val service = serviceWith(localTrack("one.mp3"), localTrack("two.mp3"))
        val controls = transport(service)

        controls.onPlay()
        waitFor { service.playbackState == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals(3, shadowOf(service).lastForegroundNotification.actions.size)
        assertEquals(0, service.playSystem.indexSubject.value)

        controls.onSkipToNext()
        waitFor { service.playSystem.indexSubject.value == 1 && service.playbackState == PlaybackStateCompat.STATE_PLAYING }
        controls.onSkipToPrevious()
        waitFor { service.playSystem.indexSubject.value == 0 && service.playbackState == PlaybackStateCompat.STATE_PLAYING }

        controls.onSeekTo(30_000)
        waitFor { service.currentTrackStore.savedPosition == 30_000 }
        controls.onPause()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.playbackState)
        assertEquals(30_000L, service.playbackPosition)
        assertEquals(30_000, service.currentTrackStore.savedPosition)
    }

    @Test
    fun anUnplayableTrackIsRetriedOnceThenSkipped() {
        val service = serviceWith(localTrack("broken.mp3", unreadable = true), localTrack("fine.mp3"))

        transport(service).onPlay()
        waitFor { service.playSystem.indexSubject.value == 1 && service.playbackState == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
