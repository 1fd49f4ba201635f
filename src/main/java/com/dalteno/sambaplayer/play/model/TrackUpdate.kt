/*
 * Pairs an optional Track with one of four Actions wrapped in a OneShot. equals and hashCode
 * combine the track with the OneShot wrapper itself, so they follow that type's equality. toString
 * reads the action through peek and marks it once consumed.
 */
package com.dalteno.sambaplayer.play.model

import app.playlist.Track
import utils.OneShot

class TrackUpdate(val track: Track?, val action: OneShot<Action>) {

  override fun toString(): String {
    return "{TrackId: ${track?.trackId} Name: '${track?.name}' Action: ${action.peek()}${if (action.isConsumed()) "(consumed)" else ""}}"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TrackUpdate) return false

    if (track != other.track) return false
    if (action != other.action) return false

    return true
  }

  override fun hashCode(): Int {
    var result = track?.hashCode() ?: 0
    result = 31 * result + action.hashCode()
    return result
  }

  enum class Action {
    START_PLAY_ALWAYS,
    START_PLAY_IF_PLAYING,
    IGNORE,
    STOP_PLAY
  }
}
