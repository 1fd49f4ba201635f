/*
 * Handles focus on pre-O devices through the listener-based AudioManager calls on the music
 * stream, and keeps no state of its own.
 */
package com.dalteno.sambaplayer.player.engine.audiofocus

import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener

class LegacyAudioFocusManager(
        context: Context,
        focusChangeListener: OnAudioFocusChangeListener
) : AudioFocusManager(context, focusChangeListener) {
  override fun requestFocus() =
          audioManager.requestAudioFocus(
                  focusChangeListener,
                  AudioManager.STREAM_MUSIC,
                  AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

  override fun abandonFocus() {
    // The listener that was passed to requestFocus identifies which request is released.
    audioManager.abandonAudioFocus(focusChangeListener)
  }
}
