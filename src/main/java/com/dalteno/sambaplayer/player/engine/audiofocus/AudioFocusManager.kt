/*
 * Picks one of two audio focus strategies by platform level, and both share an AudioManager that
 * is fetched lazily. Callers get an instance from create and pair requestFocus with abandonFocus.
 * describeFocusChange turns focus-change codes into readable names for logging.
 */
package com.dalteno.sambaplayer.player.engine.audiofocus

import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Build

abstract class AudioFocusManager(
        protected val context: Context,
        protected val focusChangeListener: OnAudioFocusChangeListener) {

  /**
   * The system service is looked up only on the first read of audioManager, so building a manager
   * does no lookup.
   */
  private val audioManagerLazy = lazy {
    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  }

  protected val audioManager: AudioManager
      get() = audioManagerLazy.value

  abstract fun requestFocus(): Boolean
  abstract fun abandonFocus()

  companion object {
    // API 26 (O) and later get the AudioFocusRequest-based manager; older releases use the
    // listener-based calls.
    fun create(context: Context, focusChangeListener: OnAudioFocusChangeListener) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              FocusRequestAudioFocusManager(context, focusChangeListener)
            else
              LegacyAudioFocusManager(context, focusChangeListener)

    // Codes outside the listed constants map to "Invalid Focus!" instead of throwing.
    fun describeFocusChange(focusChange: Int) =
            when (focusChange) {
              AudioManager.AUDIOFOCUS_NONE -> "AUDIOFOCUS_NONE"
              AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
              AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> "AUDIOFOCUS_GAIN_TRANSIENT"
              AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK"
              AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE"
              AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
              AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
              AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
              else -> "Invalid Focus!"
            }
  }
}
