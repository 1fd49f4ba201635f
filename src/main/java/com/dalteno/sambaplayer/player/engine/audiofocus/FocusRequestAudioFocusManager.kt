/*
 * Handles focus through AudioFocusRequest, asking for permanent focus for music media. It keeps
 * the granted request so that abandonFocus releases that same object.
 */
package com.dalteno.sambaplayer.player.engine.audiofocus

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener

class FocusRequestAudioFocusManager(
        context: Context,
        focusChangeListener: OnAudioFocusChangeListener)
  : AudioFocusManager(context, focusChangeListener) {

  /**
   * Non-null only while focus is held, and it is the object later passed to
   * abandonAudioFocusRequest.
   */
  private var focusRequest: AudioFocusRequest? = null

  override fun requestFocus(): Boolean {
    // A repeated call while focus is held succeeds without asking the system again.
    if (focusRequest != null) return true

    val builder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)

    val audioAttributes = AudioAttributes.Builder().apply {
      setUsage(AudioAttributes.USAGE_MEDIA)
      setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
    }

    builder.apply {
      setOnAudioFocusChangeListener(focusChangeListener)
      setAudioAttributes(audioAttributes.build())
    }

    val newRequest = builder.build()
    val focusGranted = audioManager.requestAudioFocus(newRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    // Any result other than GRANTED leaves focusRequest null, so the next call builds and submits
    // a fresh request.
    if (focusGranted) {
      focusRequest = newRequest
      return true
    }

    return false
  }

  override fun abandonFocus() {
    // With no held request this does nothing.
    val request = focusRequest ?: return
    audioManager.abandonAudioFocusRequest(request)
    focusRequest = null
  }
}
