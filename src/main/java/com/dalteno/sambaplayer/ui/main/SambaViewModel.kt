/*
 * Holds the media connection flag, playback state, metadata and a derived position/duration pair
 * as LiveData, plus one-shot events for play/pause, previous, next and seek requests.
 * updateMetadata sets the duration from the track metadata. updatePlaybackState sets the position
 * and starts or stops a 250 ms handler loop while playing, which extrapolates the position from
 * the last reported update. onCleared removes that loop.
 */
package com.dalteno.sambaplayer.ui.main

import android.os.Handler
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import livedata.SingleLiveEvent

class SambaViewModel : ViewModel() {
    data class TimeInfo(val position: Long, val duration: Long)

    val connected = MutableLiveData<Boolean>()
    val playbackState = MutableLiveData<PlaybackStateCompat>()
    val metadata = MutableLiveData<MediaMetadataCompat>()
    val timeInfo = MutableLiveData(TimeInfo(0L, 0L))
    val playPauseEvent = SingleLiveEvent<Void>()
    val previousEvent = SingleLiveEvent<Void>()
    val nextEvent = SingleLiveEvent<Void>()
    val seekEvent = SingleLiveEvent<Long>()

    /**
     * Handler() binds to the looper of the constructing thread, so the loop runs there. Its
     * LiveData value setters need that to be the main thread.
     */
    private val handler = Handler()

    fun updateMetadata(metadata: MediaMetadataCompat?) {
        this.metadata.value = metadata
        val oldInfo = timeInfo.value
        /**
         * copy keeps the current position. Null metadata resets the duration to 0.
         */
        timeInfo.value = oldInfo?.copy(
            duration = if (metadata == null) {
                0L
            } else {
                metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            }
        )
    }

    fun updatePlaybackState(playbackState: PlaybackStateCompat) {
        this.playbackState.value = playbackState
        // Polling runs only in STATE_PLAYING. In any other state the position stays at the last
        // reported value.
        updatePositionPolling(playbackState.state == PlaybackStateCompat.STATE_PLAYING)
        val oldInfo = timeInfo.value
        timeInfo.value =
            oldInfo?.copy(position = playbackState.position)
    }

    private fun updatePositionPolling(shouldPoll: Boolean) {
        // Removing first keeps a second loop from stacking when several playing states arrive back
        // to back.
        handler.removeCallbacks(positionUpdater)
        if (shouldPoll) {
            handler.postDelayed(positionUpdater, 250L)
        }
    }

    private val positionUpdater = object : Runnable {
        override fun run() {
            playbackState.value?.let { playbackState ->
                val oldInfo = timeInfo.value
                // Elapsed time is scaled by speed. For example, position 10000 ms, last update
                // 2000 ms ago and speed 1.0 give 12000; speed 2.0 gives 14000.
                timeInfo.value = oldInfo?.copy(
                    position = playbackState.position + ((SystemClock.elapsedRealtime() -
                            playbackState.lastPositionUpdateTime) *
                            playbackState.playbackSpeed).toLong()
                )
            }
            // The runnable reposts itself every 250 ms until updatePositionPolling(false) or
            // onCleared removes it.
            handler.postDelayed(this, 250)
        }
    }

    /**
     * Stops the loop, so the handler queue no longer holds the runnable, and through it this view
     * model, after clearing.
     */
    override fun onCleared() {
        handler.removeCallbacks(positionUpdater)
    }
}
