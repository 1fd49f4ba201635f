/*
 * Reads a track's metadata on an AsyncTask background thread. It answers from the track's cached
 * TrackMetaData when that is complete, and otherwise reads tags and the embedded picture with
 * MediaMetadataRetriever. Results are written back into track.metadata and the cover store, so
 * later calls hit the cache. onPostExecute then hands the MetaData to the callback on the main
 * thread.
 */
package com.dalteno.sambaplayer.player.engine.metadata

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import app.playlist.Track
import logging.AppLog
import utils.ElapsedTimer

class MetaDataRetrievalTask(
    private val track: Track,
    private val includeCover: Boolean,
    private val callback: Callback) : AsyncTask<Void, Void, MetaData>() {

  override fun doInBackground(vararg params: Void?): MetaData {
    AppLog.info("MetaData retrieval...")
    val timer = ElapsedTimer()
    // With includeCover false the cover is CoverSkipped, which isComplete accepts, so only scanned
    // info is needed to take the cached path.
    val cached = track.metadata.toMetaData(includeCover)
    if (cached.isComplete) {
      AppLog.info("MetaData retrieval (cached) took: %d ms", timer.elapsedMillis())
      return cached
    }

    val retriever = MediaMetadataRetriever()
    val handler = track.getHandler()
    var opened = false
    try {
      // Serving handlers go through the overload that takes a header map, here an empty one;
      // others are opened by plain path.
      if (handler.isServing) {
        retriever.setDataSource(handler.path, HashMap())
      } else {
        retriever.setDataSource(handler.path)
      }
      opened = true
    } catch (e: IllegalArgumentException) {
      AppLog.error(e.toString())
      AppLog.error("Error setting source for metadata. Metadata will be empty.")
    } catch (e: RuntimeException) {
      AppLog.error(e.toString())
      AppLog.error("Error setting source for metadata. Metadata will be empty.")
    } finally {
      handler.reset()
    }

    // Info that was already scanned is kept; only the cover is looked up again. A source that
    // failed to open leaves info unscanned and noCover unset, so a later retrieval tries again.
    if (!cached.info.scanned) {
      track.metadata.info = extractInfo(retriever).copy(scanned = opened)
    }
    // A decoded bitmap is saved to the cover store and wrapped as BitmapCover, while a missing or
    // undecodable picture gives NoCover.
    val cover = if (includeCover) {
      extractCover(retriever)?.also {
        track.metadata.storeCover(it)
      }?.let {
        Cover.BitmapCover(it)
      } ?: Cover.NoCover.also {
        if (opened) track.metadata.noCover = true
      }
    } else {
      Cover.CoverSkipped
    }

    // Released only after both extractions, since each one reads from the opened retriever.
    retriever.release()

    AppLog.info("MetaData retrieval (real) took: %d ms", timer.elapsedMillis())
    return MetaData(track.metadata.info, cover)
  }

  override fun onPostExecute(metaData: MetaData) {
    callback.onMetaDataRetrieved(metaData)
  }

  private fun extractInfo(retriever: MediaMetadataRetriever): MetaInfo {
    // A missing title falls back to the track name; the other text fields stay null when absent.
    val title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)?.trim()
        ?: track.name
    val artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)?.trim()
    val album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)?.trim()
    val genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)?.trim()
    // Absent tags give null through ?., and malformed ones such as "3/12" throw
    // NumberFormatException and also become null.
    val trackNumber = try {
      retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)?.toLong()
    } catch (e: NumberFormatException) {
      null
    }
    val year = try {
      retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)?.toLong()
    } catch (e: NumberFormatException) {
      null
    }
    val duration = try {
      retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
    } catch (e: NumberFormatException) {
      null
    }

    return MetaInfo(true, title, artist, album, genre, trackNumber, year, duration)

  }

  private fun extractCover(retriever: MediaMetadataRetriever): Bitmap? {
    AppLog.debug("getting cover")
    val picture = retriever.embeddedPicture
    val cover = picture?.let {
      try {
        decodeSampled(it)
      } catch (e: IllegalArgumentException) {
        AppLog.warning("Error decoding bitmap. It will be null.")
        null
      }
    }
    if (cover != null)
      AppLog.debug("extracted cover")
    else
      AppLog.debug("found no cover")
    return cover
  }

  interface Callback {
    fun onMetaDataRetrieved(metaData: MetaData)
  }

  companion object {
    /**
     * Decodes in two passes: first only the bounds, then the pixels with a power-of-two sample
     * size that keeps the pixel estimate at or below 1048576.
     */
    private fun decodeSampled(bytes: ByteArray): Bitmap? {
      val options = BitmapFactory.Options()

      options.inJustDecodeBounds = true
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
      val pixels = options.outWidth * options.outHeight
      var sampleSize = 1
      // For example, 3000x3000 is 9,000,000 pixels. Size 2 gives 2,250,000 and size 4 gives
      // 562,500, so 4 is used and the result is about 750x750. Unreadable bounds report -1x-1, a
      // product of 1, so the size stays 1.
      while (pixels / sampleSize / sampleSize > 1048576) {
        sampleSize *= 2
      }

      AppLog.info("Original WxH: ${options.outWidth}x${options.outHeight} SampleSize: $sampleSize")
      options.inJustDecodeBounds = false
      options.inSampleSize = sampleSize
      // Returns null for bytes that are not a decodable image, and extractCover treats that as no
      // cover.
      val outBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
      AppLog.info("Sampled WxH: ${options.outWidth}x${options.outHeight} Success: ${outBitmap != null}")

      return outBitmap
    }
  }
}
