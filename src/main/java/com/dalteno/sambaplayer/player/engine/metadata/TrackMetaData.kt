/*
 * Keeps a track's mutable info and its noCover flag, while cover bitmaps live in a shared cover
 * store looked up by info.
 */
package com.dalteno.sambaplayer.player.engine.metadata

import android.graphics.Bitmap
import resources.SambaResources

data class TrackMetaData(
        var info: MetaInfo,
        var noCover: Boolean = false) {

  val bitmap: Bitmap?
    get() = SambaResources.getCoverStore().getCover(info)

  /**
   * noCover wins first, then a stored bitmap; otherwise the cover is CoverUnknown, which makes the
   * MetaData incomplete.
   */
  fun toMetaData(withCover: Boolean) =
          MetaData(
                  info,
                  if (withCover)
                    if (noCover)
                      Cover.NoCover
                    else
                      bitmap?.let { Cover.BitmapCover(it) } ?: Cover.CoverUnknown
                  else
                    Cover.CoverSkipped)

  /**
   * A null bitmap removes any stored cover for this info rather than storing nothing.
   */
  fun storeCover(bitmap: Bitmap?) {
    bitmap?.let {
      SambaResources.getCoverStore().putCover(info, bitmap)
      true
    } ?: run {
      SambaResources.getCoverStore().removeCover(info)
   }
  }
}
