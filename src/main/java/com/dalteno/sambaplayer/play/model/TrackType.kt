/*
 * Maps track kinds to integer codes 1 and 2 and back; fromInt rejects other codes with
 * IllegalArgumentException.
 */
package com.dalteno.sambaplayer.play.model

enum class TrackType (private val value:Int) {
  SMB(1),
  LOCAL(2);

  companion object {
    @JvmStatic
    fun fromInt(value: Int) = when(value) {
      1 -> SMB
      2 -> LOCAL
      else -> throw IllegalArgumentException("Invalid TrackType: $value")
    }
    @JvmStatic
    fun toInt(trackType: TrackType) = trackType.value
  }

}
