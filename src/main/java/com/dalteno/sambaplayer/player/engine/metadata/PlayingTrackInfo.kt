package com.dalteno.sambaplayer.player.engine.metadata

import app.playlist.Track
import logging.AppLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PlayingTrackInfo(
        val playingTrack: Track,
        private val metaDataCallback: MetaDataCallback) {

  /**
   * Publishes what is known now. If the info is unscanned or the cover is unknown, it loads the
   * rest and publishes again, so one track can get two callbacks.
   */
  fun publishMetaData() {
    val availableMetaData = playingTrack.metadata.toMetaData(true)

    AppLog.info("Sending available metadata...")
    metaDataCallback.onMetaDataReady(playingTrack.trackId, availableMetaData)

    // the track may not have the complete metadata yet
    if (!availableMetaData.isComplete) {

      // load the metadata and publish it when it is ready
      AppLog.info("Loading more metadata...")
      MetaDataRetrievalTask(playingTrack, true, object : MetaDataRetrievalTask.Callback {
        override fun onMetaDataRetrieved(metaData: MetaData) {
          AppLog.info("Sending complete metadata...")
          metaDataCallback.onMetaDataReady(playingTrack.trackId, metaData)
        }
      }).executeOnExecutor(currentExecutor)
    }
  }

  fun applyInfoTo(track: Track) {
    AppLog.info("*${Integer.toHexString(System.identityHashCode(this))}*")
    // This copies the reference, so both tracks then share one TrackMetaData and see each other's
    // later changes.
    track.metadata = playingTrack.metadata
  }

  interface MetaDataCallback {
    fun onMetaDataReady(trackId: Long, metaData: MetaData)
  }

  companion object {
    /**
     * One executor serves all tracks. A second thread starts only when one task runs and one
     * waits. With both threads busy and the queue full, the waiting task is dropped and never
     * calls back.
     */
    private val executorLazy = lazy {
      ThreadPoolExecutor(
              1,                                        // Core pool size
              2,                                        // Max pool size
              500,                                      // Keep-alive time
              TimeUnit.MILLISECONDS,                    // Keep-alive unit
              LinkedBlockingQueue(1),    // the queue to use, holding at most one task
              ThreadPoolExecutor.DiscardOldestPolicy()) // when the queue is full, drop the oldest task


    }

    private val currentExecutor: ThreadPoolExecutor
      get() = executorLazy.value
  }
}
