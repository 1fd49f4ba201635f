/*
 * Tests PlaybackService under Robolectric by calling its media session callback directly, as the
 * system's session service would, and reading state back from the service, its play system and
 * private fields through reflection. The SMB server is started once for the class. A track on the
 * share reaches MediaPlayer as a local HTTP URL, whose bytes are compared with the share's file.
 * Local tracks are small files registered with the MediaPlayer and metadata retriever shadows, so
 * their duration, failures and titles are scripted. serviceWith gives every test a service that is
 * stopped, with the full playlist.
 */
package com.dalteno.sambaplayer.player.engine.service

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.session.MediaSession
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.playlist.LocalTrack
import app.playlist.SmbTrack
import app.playlist.Track
import com.dalteno.sambaplayer.AppHost.idleUntil
import com.dalteno.sambaplayer.browse.network.SambaHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.IOException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    companion object {
        /**
         * Runs once before all tests in the class, so every test can reach the share.
         */
        @BeforeClass @JvmStatic
        fun samba() = SambaHost.start()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** A local file the MediaPlayer shadow knows as a one-minute track tagged "Title of <name>", or fails to open. */
    private fun localTrack(name: String, unreadable: Boolean = false): LocalTrack {
        // The content is arbitrary: playback is scripted by the shadows, and the size matches the
        // 16 passed to LocalTrack.
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(16)) }
        // A registered exception makes setting this path as the data source throw, so the track
        // can never prepare.
        if (unreadable) ShadowMediaPlayer.addException(DataSource.toDataSource(file.path), IOException("unreadable"))
        else ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(60_000, 0))
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title of $name")
        return LocalTrack(name, 16, file.path)
    }

    /** intro.wav on the loopback share "music", not cached, as the share browser queues it. */
    private val smbTrack = SmbTrack("intro.wav", 8044, null, null, "music/intro.wav", "127.0.0.1", "127.0.0.1")

    /** The session's callback, as the system's media session service calls it for a controller's transport. */
    private fun transport(service: PlaybackService): MediaSession.Callback {
        // The compat session wraps a framework MediaSession; its callback is reached through two
        // fields, a holder and the MediaSession.Callback inside it.
        val session = ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession").mediaSession
        return ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(session, "mCallback"), "mCallback")
    }

    private fun mediaPlayer(service: PlaybackService) =
        shadowOf(ReflectionHelpers.getField<MediaPlayer>(ReflectionHelpers.getField<Any>(service, "player"), "player"))

    /** The title in the metadata the session last published (Robolectric's controller does not relay it). */
    private fun title(service: PlaybackService) = ReflectionHelpers.getField<MediaMetadataCompat?>(ReflectionHelpers.getField<Any>(
        ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession"), "mImpl"), "mMetadata")?.getString(MediaMetadata.METADATA_KEY_TITLE)

    private fun serviceWith(vararg tracks: Track): PlaybackService {
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        idleUntil { service.playSystem.playlistSubject.hasValue() }
        service.playSystem.addTracks(tracks.toList())
        // Waiting for both the track count and STATE_STOPPED makes every test start from the same
        // idle state.
        idleUntil { service.playSystem.playlistSubject.value!!.size == tracks.size && service.playbackState == PlaybackStateCompat.STATE_STOPPED }
        return service
    }

    @Test
    fun playsThePlaylistThroughTheSessionTransport() {
        // The SMB track's loopback URL has a port known only once it plays: any other source is that stream.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val service = serviceWith(localTrack("one.mp3"), smbTrack)
        val controls = transport(service)

        controls.onPlay()
        idleUntil { service.playbackState == PlaybackStateCompat.STATE_PLAYING }
        idleUntil { title(service) == "Title of one.mp3" }
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        // The foreground notification must carry three actions while playing.
        assertEquals(3, shadowOf(service).lastForegroundNotification.actions.size)
        assertEquals(0, service.playSystem.indexSubject.value)

        controls.onSkipToNext()
        idleUntil { service.playSystem.indexSubject.value == 1 && service.playbackState == PlaybackStateCompat.STATE_PLAYING }
        // The shadow's DataSource keeps the URL string in a private field.
        val url = ReflectionHelpers.getField<String>(mediaPlayer(service).dataSource, "dataSource")
        assertTrue(url, url.matches(Regex("http://localhost:\\d+")))
        // Fetching the URL yields the share file's exact bytes, which shows that the local stream
        // relays the SMB file.
        assertArrayEquals(File("/tmp/sambaplayer-samba/music/intro.wav").readBytes(), URL(url).readBytes())
        // No title metadata is registered for the SMB track, so the session's title is its name.
        idleUntil { title(service) == "intro.wav" }
        controls.onSkipToPrevious()
        idleUntil { service.playSystem.indexSubject.value == 0 && service.playbackState == PlaybackStateCompat.STATE_PLAYING }

        controls.onSeekTo(30_000)
        // The seek is stored asynchronously, so the stored position is polled.
        idleUntil { service.currentTrackStore.savedPosition == 30_000 }
        controls.onPause()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.playbackState)
        // Up to 500 ms past the seek is allowed for playback time between the seek and the pause.
        assertTrue(service.playbackPosition in 30_000L..30_500L)
        // Pausing stores the exact current position.
        assertEquals(service.playbackPosition.toInt(), service.currentTrackStore.savedPosition)
    }

    @Test
    fun anUnplayableTrackIsRetriedOnceThenSkipped() {
        val service = serviceWith(localTrack("broken.mp3", unreadable = true), localTrack("fine.mp3"))

        transport(service).onPlay()
        idleUntil { service.playSystem.indexSubject.value == 1 && service.playbackState == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun focusLossPausesDuckingLowersTheVolumeAndNoisyHeadphonesPause() {
        val service = serviceWith(localTrack("one.mp3"))
        // Seeking before play makes playback start at 30 000 ms, so the paused position can be
        // checked below.
        transport(service).onSeekTo(30_000)
        transport(service).onPlay()
        // The focus listener as the system calls it, from the request the service made.
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The listener is taken from the last focus request the service made, so the calls below
        // go through the service's own handler.
        val focus = shadowOf(audio).lastAudioFocusRequest.audioFocusRequest.onAudioFocusChangeListener
        // Lost while the track still prepares: it ends paused at the position asked for, and resumes on gain.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        idleUntil { service.playbackState == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(30_000L, service.playbackPosition)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        // Regaining focus resumes at once, with no looper idle needed.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.playbackState)

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        // Ducking halves the volume to 0.5, and regaining focus restores it to 1.
        assertEquals(0.5f, mediaPlayer(service).leftVolume)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(1f, mediaPlayer(service).leftVolume)

        // A transient loss while already playing also pauses, and gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.playbackState)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.playbackState)

        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        // The broadcast reaches its receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.playbackState)
    }
}
