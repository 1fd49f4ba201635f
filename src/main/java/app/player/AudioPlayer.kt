/*
 * Wraps one MediaPlayer bound to a single track. Construction wires the player's listeners to a
 * PlayerCallback, sets music audio attributes, and then hands the player the path of the track's
 * DataSource. Callers then call prepareAsync and wait for onPrepared before they start, pause,
 * seek or read the position and duration. Releasing frees the player, resets the data source and
 * drops the callback, so later player events reach nobody. If setting the source fails, the
 * constructor releases everything and rethrows.
 */
package app.player

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import app.datasource.DataSource
import app.playlist.Track
import java.io.IOException
import logging.AppLog

/**
 * Provides proper Android version API calls.
 */
@Suppress("unused")
class AudioPlayer @Throws(IOException::class) constructor(track: Track, playerCallback: PlayerCallback) {
    private var callback: PlayerCallback?
    private val player: MediaPlayer
    private var currentSource: DataSource? = null

    init {
        callback = playerCallback
        val mp = MediaPlayer()
        mp.setOnPreparedListener {
            callback?.onPrepared()
        }
        mp.setOnSeekCompleteListener {
            callback?.onSeekComplete()
        }
        mp.setOnCompletionListener {
            callback?.onCompletion()
        }
        // Returning false when no callback is set leaves the error unhandled, and MediaPlayer
        // follows an unhandled error by calling the completion listener.
        mp.setOnErrorListener { _, what, extra ->
            callback?.onError(what, extra) ?: false
        }
        player = mp


        // Attributes are set before the data source, because MediaPlayer needs them before it is
        // prepared.
        configureAudio()
        setSource(track)
    }

    @Throws(IOException::class)
    private fun setSource(track: Track) {
        val source = track.getHandler()
        try {
            // Kept before setDataSource, so that release resets it if that throws.
            currentSource = source
            player.setDataSource(source.path)
        } catch (e: Exception) {
            release()
            throw e
        }
    }

    private fun configureAudio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = AudioAttributes.Builder()
            builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            builder.setUsage(AudioAttributes.USAGE_MEDIA)
            player.setAudioAttributes(builder.build())
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    /**
     * Halves both channels; restoreVolume brings them back to full.
     */
    fun duck() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        player.setVolume(.5f, .5f)
    }

    fun getDuration(): Int {
        return player.duration
    }

    fun getCurrentPosition(): Int {
        return player.currentPosition
    }

    fun pause() {
        player.pause()
    }

    fun start() {
        player.start()
    }

    fun prepareAsync() {
        player.prepareAsync()
    }

    fun release() {
        player.release()
        currentSource?.reset()
        callback = null
    }

    fun seekTo(milliseconds: Int) {
        player.seekTo(milliseconds)
    }

    fun restoreVolume() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        player.setVolume(1f, 1f)
    }


    /**
     * The result of onError goes straight to MediaPlayer as its handled flag.
     */
    interface PlayerCallback {
        fun onSeekComplete()
        fun onCompletion()
        fun onPrepared()
        fun onError(what: Int, extra: Int): Boolean
    }
}
