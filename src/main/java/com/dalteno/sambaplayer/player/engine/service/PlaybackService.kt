/*
 * A media-browser service that plays one track at a time through an AudioPlayer and publishes its
 * state through a SambaMediaSession. Commands arrive from the session callback, audio-focus
 * changes, the becoming-noisy broadcast and track updates from playSystem. Each handler branches
 * on the session's last published playback state rather than on the player. The helpers
 * startPlaybackWithFocus, resumePlayback, pausePlayback and stopPlayback update that state, the
 * foreground status and the notification, while the caller starts or pauses the player itself. The
 * flags resumeOnFocus and pauseWhenPrepared carry a pending intent across an async prepare or a
 * transient focus loss; onPrepared and the focus listener consume them.
 */
package com.dalteno.sambaplayer.player.engine.service

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import ads.AdsControl
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.play.model.TrackUpdate
import com.dalteno.sambaplayer.player.engine.SambaMediaSession
import com.dalteno.sambaplayer.player.engine.audiofocus.AudioFocusManager
import com.dalteno.sambaplayer.player.engine.metadata.MetaData
import com.dalteno.sambaplayer.player.engine.metadata.PlayingTrackInfo
import io.reactivex.rxjava3.disposables.CompositeDisposable
import javax.inject.Inject
import logging.AppLog
import app.play.PlaySystem
import app.playback.PlaybackStore
import app.player.AudioPlayer
import quatalor.Quatalor
import app.service.NotificationTracker
import app.service.ServiceTemporizer
import app.service.WakeLockManager

/**
 * Implements MetaDataCallback so each PlayingTrackInfo it creates can hand track metadata back to
 * this service; the browser side exposes only an empty root.
 */
class PlaybackService : MediaBrowserServiceCompat(), PlayingTrackInfo.MetaDataCallback {

    @Inject lateinit var playSystem: PlaySystem
    @Inject internal lateinit var bindingTemporizer: ServiceTemporizer
    @Inject internal lateinit var wakeLocks: WakeLockManager
    @Inject lateinit var notificationManager: NotificationManager
    @Inject internal lateinit var notificationTracker: NotificationTracker
    @Inject lateinit var currentTrackStore: PlaybackStore
    @Inject lateinit var analytics: FirebaseAnalytics
    @Inject lateinit var adsControl: AdsControl

    /**
     * Guards registerNoisyReceiver and unregisterNoisyReceiver so repeated pause or stop paths
     * neither register twice nor unregister a receiver that is not registered.
     */
    private var receiverRegistered = false
    /**
     * Set only on a transient focus loss so the next focus gain resumes playback; any explicit
     * play, pause or noisy event clears it.
     */
    var resumeOnFocus = false
    /**
     * Set when a pause-like event hits while the player is still preparing (STATE_CONNECTING);
     * onPrepared then pauses instead of starting, and clears it.
     */
    var pauseWhenPrepared = false
    private var player: AudioPlayer? = null
    private lateinit var mediaSession: SambaMediaSession

    private var playingTrackInfo: PlayingTrackInfo? = null
    /**
     * Error budgets used by handleError; resumePlayback and both stop paths reset them to 1, so a
     * successful prepare restores the full budget.
     */
    private var errorRetries = 1
    private var errorSkips = 1
    private val disposables = CompositeDisposable()

    /**
     * These read the session's last published state, so they change only when updatePlaybackState
     * is called, and they fall back to 0 or STATE_NONE when the controller or state is null.
     */
    val playbackPosition: Long
        get() = mediaSession.controller?.playbackState?.position ?: 0

    val supportedActions: Long
        get() = mediaSession.controller?.playbackState?.actions ?: 0

    val playbackState: Int
        get() = mediaSession.controller?.playbackState?.state ?: PlaybackStateCompat.STATE_NONE

    /**
     * Every transport command is decided from playbackState, so the helpers must have published
     * the right state before the next command arrives.
     */
    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onSkipToPrevious() {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            // Within a playing or paused track, Prev restarts it past 5000 ms; e.g. position 7000
            // seeks to 0, while position 3000, or any other state, goes to the previous track.
            if ((playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_PAUSED)
                    && playbackPosition > 5000) {
                AppLog.info("Prev: start of this track.")
                onSeekTo(0)
            } else {
                AppLog.info("Prev: previous track.")
                playSystem.previousAndNotify()
            }
        }

        override fun onStop() {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            // Releasing first leaves player null, so stopPlayback publishes the STOPPED position
            // from currentTrackStore.savedPosition.
            releasePlayer()
            stopPlayback(true)
        }

        override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            val key = mediaButtonEvent!!.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!
            AppLog.debug("Key: ${key.keyCode} & Action: ${key.action}; State: $playbackState; Supported Actions: $supportedActions")
            // Only logs the key; the base class turns the key into the onPlay, onPause and other
            // callbacks below.
            return super.onMediaButtonEvent(mediaButtonEvent)
        }


        override fun onPause() {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            // While playing, pausePlayback stores the position before the player pauses; while
            // preparing there is nothing to pause, so the player is dropped and the state becomes
            // STOPPED with its notification kept. Other states are ignored.
            when (playbackState) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    pausePlayback()
                    player?.let { it.pause() }
                }
                PlaybackStateCompat.STATE_CONNECTING -> {
                    releasePlayer()
                    stopPlayback(false)
                }
            }
            // An explicit pause cancels any pending resume on focus regain.
            resumeOnFocus = false
        }

        override fun onPlay() {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            // From STOPPED a new player is built and prepared, and onPrepared starts it and seeks
            // to the saved position; from PAUSED the existing player resumes only if focus is
            // granted. Other states are ignored.
            when (playbackState) {
                PlaybackStateCompat.STATE_STOPPED -> {
                    if (startPlaybackWithFocus()) {
                        if (createPlayer()) {
                            player?.prepareAsync()
                        }
                    }
                }
                PlaybackStateCompat.STATE_PAUSED -> {
                    if (resumePlayback()) {
                        player?.let { it.start() }
                    }
                }
            }
            resumeOnFocus = false
        }

        override fun onSeekTo(position: Long) {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            when (playbackState) {
                PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_CONNECTING -> {
                    // Without a prepared player only the target is remembered; onPrepared seeks to
                    // it later.
                    currentTrackStore.savedPosition = position.toInt()
                }
                PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_PAUSED -> {
                    // The Long position is truncated to Int milliseconds; onSeekComplete later
                    // publishes the position the player actually reached.
                    val target = position.toInt()
                    player?.seekTo(target)
                    mediaSession.updatePlaybackState(playbackState, target, 0f)
                }
            }
        }

        override fun onSkipToNext() {
            AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
            playSystem.forceNextAndNotify()
        }
    }

    private val playerListener = object : AudioPlayer.PlayerCallback {
        override fun onSeekComplete() {
            // Publishes and persists the player's real position, so a later restart from STOPPED
            // resumes here.
            val position = player?.getCurrentPosition() ?: 0
            mediaSession.updatePlaybackState(playbackState, position)
            currentTrackStore.savedPosition = position
        }

        override fun onCompletion() {
            AppLog.debug("Quatalor Significant Event. (complete track)")
            // A finished track is logged and counted for the rater before advancing to the next
            // track.
            analytics.logEvent("playback_complete", null)
            Quatalor.getRater().recordSignificantEvent()
            playSystem.nextAndNotify()
        }

        override fun onPrepared() {
            adsControl.onPlaybackStart()
            mediaSession.setDurationInt(player?.getDuration() ?: 0)
            // Read before pausePlayback below stores the new player's position (0) over it.
            val savedPosition = currentTrackStore.savedPosition
            // If a noisy event or focus loss arrived during preparation, playback goes straight to
            // PAUSED without starting; otherwise resumePlayback re-requests focus and enters the
            // foreground before start.
            if (pauseWhenPrepared) {
                pausePlayback()
                pauseWhenPrepared = false
            } else if (resumePlayback()) {
                player?.start()
            }
            // A saved position of 0 means play from the start; e.g. 42000 seeks 42 s in after
            // start or pause.
            if (savedPosition != 0) {
                player?.seekTo(savedPosition)
                mediaSession.updatePlaybackState(playbackState, savedPosition, 0f)
            }
        }

        override fun onError(what: Int, extra: Int): Boolean {
            AppLog.error("Error on MediaPlayer! [What: $what; Extra: $extra]")
            analytics.logEvent("playback_error", null)
            // handleError decides between retrying, skipping and stopping.
            handleError()
            return true
        }
    }

    /**
     * Fires when audio output is about to switch to the speaker, e.g. headphones unplugged.
     */
    private val noisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                AppLog.info("Audio Becoming Noisy!")
                // Handled like a user pause: pause now if playing, or defer the pause to
                // onPrepared if still preparing.
                when (playbackState) {
                    PlaybackStateCompat.STATE_PLAYING -> {
                        pausePlayback()
                        player?.let { it.pause() }
                    }
                    PlaybackStateCompat.STATE_CONNECTING -> pauseWhenPrepared = true
                }
                resumeOnFocus = false
            }
        }
    }

    /**
     * Focus changes pause, duck or resume playback, and transient losses remember to resume on the
     * next gain.
     */
    private val audioFocusListener: AudioManager.OnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        AppLog.info("Audio Focus Change: ${AudioFocusManager.describeFocusChange(focusChange)}")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                when (playbackState) {
                    PlaybackStateCompat.STATE_PAUSED -> {
                        if (resumeOnFocus) {
                            if (resumePlayback()) {
                                player?.let { it.start() }
                                resumeOnFocus = false
                            }
                        }
                    }
                    // If focus returns while still preparing, both flags are cleared so onPrepared
                    // starts playback normally.
                    PlaybackStateCompat.STATE_CONNECTING -> {
                        if (resumeOnFocus) {
                            pauseWhenPrepared = false
                            resumeOnFocus = false
                        }
                    }
                }
                // Runs on every gain, undoing any earlier duck.
                player?.let { it.restoreVolume() }
            }

            // A transient loss pauses or defers the pause, and sets resumeOnFocus so the next gain
            // resumes.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                when (playbackState) {
                    PlaybackStateCompat.STATE_PLAYING -> {
                        pausePlayback()
                        player?.let { it.pause() }
                        resumeOnFocus = true
                    }
                    PlaybackStateCompat.STATE_CONNECTING -> {
                        pauseWhenPrepared = true
                        resumeOnFocus = true
                    }
                }
            }

            // Ducking only lowers the volume; the published state stays unchanged.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player?.let { it.duck() }

            // A permanent loss pauses without setting resumeOnFocus, so regaining focus later does
            // not restart playback.
            AudioManager.AUDIOFOCUS_LOSS -> {
                when (playbackState) {
                    PlaybackStateCompat.STATE_PLAYING -> {
                        pausePlayback()
                        player?.let { it.pause() }
                    }
                    PlaybackStateCompat.STATE_CONNECTING -> pauseWhenPrepared = true
                }
                audioFocusManager.abandonFocus()
            }
        }
    }

    /**
     * Declared after audioFocusListener because Kotlin runs property initializers in declaration
     * order, so the listener is already set here.
     */
    val audioFocusManager: AudioFocusManager =
            AudioFocusManager.create(this, audioFocusListener)

    /**
     * Releases the wake locks first. With remove the notification goes away and the tracker is
     * cleared; otherwise it stays detached so updateNotification can keep refreshing it.
     */
    private fun stopForegroundService(remove: Boolean) {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        wakeLocks.setLocksHeld(false)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (remove) {
                AppLog.info("Stopping Foreground. Notification: REMOVE")
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                AppLog.info("Stopping Foreground. Notification: DETACH")
                stopForeground(Service.STOP_FOREGROUND_DETACH)
            }
        } else {
            AppLog.info("Stopping Foreground. Remove notification: $remove")
            stopForeground(remove)
        }

        if (remove) {
            notificationTracker.setNotificationShown(false)
        }
    }

    /**
     * With budgets 1/1: error 1 retries after 3000 ms; error 2 skips to the next track and
     * restores one retry; error 3 retries; error 4 releases the player and stops, which resets
     * both budgets to 1.
     */
    private fun handleError() {
        AppLog.debug("Error Retries Left: $errorRetries; Error Skips left: $errorSkips")
        Toast.makeText(this, R.string.error_playing_track, Toast.LENGTH_SHORT).show()
        if (errorRetries-- > 0) {
            playSystem.delayThenPlay(3000)
        } else if (errorSkips-- > 0) {
            errorRetries = 1
            playSystem.nextAndNotify()
        } else {
            releasePlayer()
            stopPlayback(false)
        }
    }

    private fun registerNoisyReceiver() {
        if (!receiverRegistered) {
            registerReceiver(noisyReceiver, noisyFilter)
            receiverRegistered = true
        }
    }

    private fun cancelNotification() {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        notificationManager.cancel(NOTIFY_ID)
        notificationTracker.setNotificationShown(false)
    }

    /**
     * Starting as a foreground service obliges the service to call startForeground soon; each
     * caller follows with enterForeground.
     */
    private fun startServiceIntent() {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        ContextCompat.startForegroundService(this, Intent(this, PlaybackService::class.java))
    }

    private fun unregisterNoisyReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(noisyReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Refreshes only a notification that is still shown, so it never re-posts one after a stop
     * that removed it.
     */
    private fun updateNotification() {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        if (notificationTracker.isNotificationShown) {
            notificationManager.notify(NOTIFY_ID, mediaSession.createNotification())
        }
    }

    private fun onTrackUpdate(trackUpdate: TrackUpdate) {
        // The value -1 stands for no track; a null new track also maps to -1, so two null updates
        // count as no change.
        val currentTrackId = playingTrackInfo?.playingTrack?.trackId ?: -1
        AppLog.debug("Change Track: from {TrackId: $currentTrackId} to $trackUpdate ($this)")

        val hasTrack = trackUpdate.track != null
        val trackChanged = (trackUpdate.track?.trackId ?: -1) != currentTrackId
        val currentState = playbackState
        // The action is read once, before any branch, and the branches below use only this value.
        val action = trackUpdate.action.take()

        val newTrack = trackUpdate.track
        var infoSet = false
        // A new track id gets a fresh PlayingTrackInfo, which reports metadata back through
        // onMetaDataReady; the same track only has its info reapplied.
        if (newTrack != null && trackChanged) {
            playingTrackInfo = PlayingTrackInfo(newTrack, this)
            playingTrackInfo?.publishMetaData()
            infoSet = true
        } else if (newTrack != null && playingTrackInfo != null) {
            playingTrackInfo?.applyInfoTo(newTrack)
            infoSet = true
        }

        // The track was removed, so info and session metadata are cleared through metaDataReady
        // with null.
        if (!infoSet && trackChanged) {
            playingTrackInfo = null
            metaDataReady(-1, null)
        }

        when (action) {
            // Resets the position and prepares the new track whatever the current state.
            TrackUpdate.Action.START_PLAY_ALWAYS -> {
                currentTrackStore.savedPosition = 0
                if (startPlaybackWithFocus()) {
                    if (createPlayer()) {
                        player?.prepareAsync()
                    }
                }
                return
            }
            // Keeps playing only if playback was playing or preparing; otherwise it stops and
            // leaves the notification in place.
            TrackUpdate.Action.START_PLAY_IF_PLAYING -> {
                currentTrackStore.savedPosition = 0
                if (currentState == PlaybackStateCompat.STATE_PLAYING
                        || currentState == PlaybackStateCompat.STATE_CONNECTING) {
                    if (startPlaybackWithFocus()) {
                        if (createPlayer()) {
                            player?.prepareAsync()
                        }
                    }
                } else {
                    releasePlayer()
                    stopPlayback(false)
                }
                return
            }
            TrackUpdate.Action.STOP_PLAY -> {
                currentTrackStore.savedPosition = 0
                releasePlayer()
                stopPlayback(true)
                return
            }
            else -> {
            }
        }

        // With no playback action, a changed track either ends everything (no track) or leaves the
        // service STOPPED with its notification refreshed.
        if (trackChanged) {
            if (!hasTrack) {
                fullStop()
            } else {
                stopPlayback(false)
            }
        }
    }

    /**
     * Holds wake locks and posts the notification through startForeground, all under the single
     * NOTIFY_ID.
     */
    private fun enterForeground() {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        wakeLocks.setLocksHeld(true)
        startForeground(NOTIFY_ID, mediaSession.createNotification())
        notificationTracker.setNotificationShown(true)
    }

    /**
     * When focus is denied it stops and returns false, so callers skip createPlayer. On success it
     * publishes CONNECTING at the saved position, and the caller must then create and prepare the
     * player.
     */
    fun startPlaybackWithFocus(): Boolean {
        if (audioFocusManager.requestFocus()) {
            mediaSession.setActive(true)
            registerNoisyReceiver()
            startServiceIntent()
            mediaSession.updatePlaybackState(
                    PlaybackStateCompat.STATE_CONNECTING,
                    currentTrackStore.savedPosition)
            enterForeground()
        } else {
            stopPlayback(false)
            return false
        }
        return true
    }

    /**
     * Unlike stopPlayback, this publishes STATE_NONE, clears metadata and cancels the notification
     * outright.
     */
    fun fullStop() {
        errorRetries = 1
        errorSkips = 1
        pauseWhenPrepared = false

        audioFocusManager.abandonFocus()
        unregisterNoisyReceiver()
        mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_NONE, 0)
        mediaSession.clearMetadata()
        mediaSession.setActive(false)
        stopForegroundService(true)
        stopSelf()
        cancelNotification()
    }

    /**
     * Does not pause the player itself; callers call pause afterwards, so the position is read
     * first and persisted.
     */
    fun pausePlayback() {
        unregisterNoisyReceiver()

        val position = player?.getCurrentPosition() ?: 0
        mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, position)
        currentTrackStore.savedPosition = position
        stopForegroundService(false)
        updateNotification()
    }

    /**
     * Does not start the player; callers start it only when this returns true.
     */
    fun resumePlayback(): Boolean {
        if (audioFocusManager.requestFocus()) {
            registerNoisyReceiver()
            startServiceIntent()
            mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING,
                    player?.getCurrentPosition() ?: 0)
            enterForeground()
            errorRetries = 1
            errorSkips = 1
        } else {
            return false
        }
        return true
    }

    fun stopPlayback(remove: Boolean) {
        errorRetries = 1
        errorSkips = 1
        pauseWhenPrepared = false

        audioFocusManager.abandonFocus()
        unregisterNoisyReceiver()
        mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_STOPPED,
                player?.getCurrentPosition() ?: currentTrackStore.savedPosition)
        mediaSession.setActive(false)
        stopForegroundService(remove)
        stopSelf()
        // A kept, detached notification is refreshed to show the stopped state.
        if (!remove) {
            updateNotification()
        }
    }

    /**
     * Releases any previous player first. A null playingTrackInfo or a failing constructor is
     * routed through handleError and returns false, so callers skip prepareAsync.
     */
    fun createPlayer(): Boolean {
        releasePlayer()
        try {
            playingTrackInfo?.let { currentInfo ->
                player = AudioPlayer(currentInfo.playingTrack, playerListener)
                return true
            } ?: throw IllegalArgumentException("Creating player on null track?!")
        } catch (e: Exception) {
            AppLog.exception(e)
            handleError()
        }
        return false
    }

    override fun onMetaDataReady(trackId: Long, metaData: MetaData) = metaDataReady(trackId, metaData)

    /**
     * Metadata is applied only for the current track id; e.g. a result for track 12 arriving after
     * a switch to 13 is dropped.
     */
    fun metaDataReady(trackId: Long, metaData: MetaData?) {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        if (metaData != null) {
            val currentTrackId = playingTrackInfo?.playingTrack?.trackId ?: -1

            if (trackId == currentTrackId) {
                AppLog.info("Setting metadata (was for current track).")
                mediaSession.updateMetadata(metaData)
                updateNotification()
            } else {
                AppLog.info("Not setting metadata (wasn't for current track).")
            }
        } else {
            AppLog.info("Null metadata, clearing.")
            mediaSession.clearMetadata()
        }
    }

    fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun onGetRoot(
            clientPackageName: String,
            clientUid: Int,
            rootHints: Bundle?
    ): BrowserRoot? {
        // Clients may connect, but there is nothing to browse.
        return BrowserRoot("empty_root_id", null)
    }

    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        //  Nothing to load; always an empty list.
        result.sendResult(ArrayList())
    }

    /**
     * Binds with the temporize action get a bare Binder; other binds call bindTemporarily and then
     * receive the media browser binder from the base class.
     */
    override fun onBind(intent: Intent?): IBinder? {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        return if (intent?.action == ServiceTemporizer.ACTION_TEMPORIZE)
            Binder()
        else {
            bindingTemporizer.bindTemporarily()
            super.onBind(intent)
        }
    }

    override fun onCreate() {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        super.onCreate()
        // Must run first, because the lateinit fields below are used during session setup and
        // track updates.
        SambaApp.getInstance().component.inject(this)

        mediaSession = SambaMediaSession(baseContext)
        mediaSession.setCallback(sessionCallback)
        setSessionToken(mediaSession.sessionToken)

        // Subscribed only after the session exists, because onTrackUpdate publishes state and
        // metadata through it.
        disposables.add(playSystem.trackUpdateSubject
                .subscribe { this.onTrackUpdate(it) })
    }

    /**
     * Releases everything that the start and pause paths may have left held: receiver, focus, wake
     * locks, the subscription, player and session.
     */
    override fun onDestroy() {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        super.onDestroy()
        unregisterNoisyReceiver()
        audioFocusManager.abandonFocus()
        wakeLocks.setLocksHeld(false)
        disposables.dispose()
        releasePlayer()
        mediaSession.release()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
        return super.onUnbind(intent)
    }

    companion object {
        /**
         * Shared by startForeground, notify and cancel, so all three act on the same notification.
         */
        private const val NOTIFY_ID = 1
    }
}
