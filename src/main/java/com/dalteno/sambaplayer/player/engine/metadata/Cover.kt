/*
 * Models a track's cover state, and every variant except BitmapCover falls back to the bundled
 * default cover.
 */
package com.dalteno.sambaplayer.player.engine.metadata

import android.graphics.Bitmap
import resources.SambaResources

sealed class Cover{
  open val bitmap: Bitmap
    get() = SambaResources.getSambaCover()
  object NoCover: Cover()
  object CoverUnknown: Cover()
  object CoverSkipped: Cover()
  class BitmapCover(override val bitmap: Bitmap): Cover()
}
