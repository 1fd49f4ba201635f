/*
 * Wraps a MediaSessionCompat so the player can publish track metadata and playback state and build
 * the matching media notification. Two builders are kept for the life of the session and reused:
 * updateMetadata and setDuration write into the metadata builder, and updatePlaybackState rewrites
 * the state builder with a state-dependent action set. createNotification reads back through the
 * session's own controller, so it reflects whatever was last published. Every state change passes
 * through the overridden setPlaybackState, which logs it.
 */
package com.dalteno.sambaplayer.player.engine

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.session.MediaButtonReceiver
import androidx.media.app.NotificationCompat.MediaStyle

import logging.AppLog
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.player.engine.metadata.MetaData
import com.dalteno.sambaplayer.ui.main.SambaActivity

class SambaMediaSession(val context: Context) : MediaSessionCompat(context, "SambaMediaSession") {

  companion object {

    /**
     * Gives a readable state name for logging, or Null State when there is no state object; the
     * result is always a String despite the Any return type.
     */
    fun stateStr(stateCompat: PlaybackStateCompat?): Any {
      return stateCompat?.let {
        stateName(it.state)
      } ?: "Null State"
    }

    /**
     * Turns a PlaybackStateCompat state code into its constant name; any code not listed falls
     * through to Invalid State.
     */
    fun stateName(state: Int): String {
      return when (state) {
        PlaybackStateCompat.STATE_BUFFERING            -> "STATE_BUFFERING"
        PlaybackStateCompat.STATE_ERROR                -> "STATE_ERROR"
        PlaybackStateCompat.STATE_FAST_FORWARDING      -> "STATE_FAST_FORWARDING"
        PlaybackStateCompat.STATE_NONE                 -> "STATE_NONE"
        PlaybackStateCompat.STATE_PAUSED               -> "STATE_PAUSED"
        PlaybackStateCompat.STATE_PLAYING              -> "STATE_PLAYING"
        PlaybackStateCompat.STATE_REWINDING            -> "STATE_REWINDING"
        PlaybackStateCompat.STATE_SKIPPING_TO_NEXT     -> "STATE_SKIPPING_TO_NEXT"
        PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> "STATE_SKIPPING_TO_PREVIOUS"
        PlaybackStateCompat.STATE_STOPPED              -> "STATE_STOPPED"
        PlaybackStateCompat.STATE_CONNECTING           -> "STATE_CONNECTING"
        PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> "STATE_SKIPPING_TO_QUEUE_ITEM"
        else                                           -> "Invalid State"
      }
    }
  }

  /**
   * Runs before the builder properties below are initialised, since Kotlin executes initialisers
   * and init blocks in declaration order; it registers the activity intent that createNotification
   * later uses as the content intent.
   */
  init {
    setSessionActivity(
      PendingIntent.getActivity(context, 0,
                                Intent(context, SambaActivity::class.java),
                                PendingIntent.FLAG_UPDATE_CURRENT))
  }

  /**
   * These initial actions last only until the first buildAndSetPlaybackState call, and none of
   * that method's action sets include ACTION_PLAY_PAUSE.
   */
  private val stateBuilder = PlaybackStateCompat.Builder().setActions(
    PlaybackStateCompat.ACTION_PLAY or
      PlaybackStateCompat.ACTION_PLAY_PAUSE)

  private val metadataBuilder: MediaMetadataCompat.Builder = MediaMetadataCompat.Builder()

  init {
    // Publish the initial playback state once the builders exist
    setPlaybackState(stateBuilder.build())
  }

  /**
   * Every field is written on each call, so old values are replaced; a null track number, year or
   * duration is stored as 0, overwriting any duration set earlier by setDuration.
   */
  fun updateMetadata(metaData: MetaData) {
    metadataBuilder
      .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, metaData.info.title)
      .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, metaData.info.artist)
      .putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, metaData.info.artist)
      .putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, metaData.info.album)
      .putLong(android.media.MediaMetadata.METADATA_KEY_TRACK_NUMBER, metaData.info.trackNumber ?: 0)
      .putLong(android.media.MediaMetadata.METADATA_KEY_YEAR, metaData.info.year ?: 0)
      .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, metaData.info.duration ?: 0)
      .putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, metaData.cover.bitmap)

    setMetadata(metadataBuilder.build())
  }

  /**
   * Widens an Int duration to Long and passes it to setDuration in the caller's unit.
   */
  fun setDurationInt(duration:Int) = setDuration(duration.toLong())

  /**
   * Changes only the duration in the shared builder but republishes the full metadata, so title,
   * artist, album and cover from the last updateMetadata come along.
   */
  fun setDuration(duration:Long) {
    setMetadata(metadataBuilder
                  .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, duration).build())
  }

  /**
   * The builder keeps its values, so a later setDuration republishes the earlier track fields.
   */
  fun clearMetadata() {
    setMetadata(null)
  }

  fun createNotification(): Notification {

    val controller = this.controller
    val mediaDescription: MediaDescriptionCompat? = controller.metadata?.description

    // On Android 8 and later a channel with this id must be registered before the notification is
    // posted.
    val builder = NotificationCompat.Builder(context, "media_session_channel")

    with(builder) {

      // Add the metadata for the currently playing track
      if (mediaDescription != null) {
        setContentTitle(mediaDescription.title)
        setContentText(mediaDescription.subtitle)
        setSubText(mediaDescription.description)
        setLargeIcon(mediaDescription.iconBitmap)
      }

      // Enable launching the player by clicking the notification
      setContentIntent(controller.sessionActivity)

      // Send a stop command when the notification is swiped away
      setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))

      setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

      setPriority(NotificationCompat.PRIORITY_HIGH)

      setColor(ContextCompat.getColor(context, R.color.primary_samba_dark))

      setSmallIcon(R.drawable.notif_player)

        // Actions are added as previous, play or pause, next; the indexes 0, 1, 2 given to
        // setShowActionsInCompactView point at these three, so adding or reordering actions
        // changes the compact view.
        addAction(R.drawable.ic_action_previous, context.getString(R.string.cd_prev),
                  MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                                                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))

      // Add play/pause button
      val state = controller.playbackState.state
      // A connecting session already counts as playing, so it gets the pause button; every other
      // state, including paused, stopped and error, gets play.
      if ((state == PlaybackStateCompat.STATE_PLAYING) or (state == PlaybackStateCompat.STATE_CONNECTING)) {
        addAction(R.drawable.ic_action_pause, context.getString(R.string.cd_pause),
                  MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                                                    PlaybackStateCompat.ACTION_PAUSE))
      }
      else {
        addAction(R.drawable.ic_action_play, context.getString(R.string.cd_play),
                  MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                                                    PlaybackStateCompat.ACTION_PLAY))
      }

        addAction(R.drawable.ic_action_next, context.getString(R.string.cd_next),
                  MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                                                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT))

      // The session token links the media controls to this session; the cancel button sends the
      // same ACTION_STOP as swiping the notification away.
      setStyle(MediaStyle()
                 .setMediaSession(sessionToken)
                 .setShowActionsInCompactView(0, 1, 2)
                 .setShowCancelButton(true)
                 .setCancelButtonIntent(
                   MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)))
    }
    return builder.build()
  }

  private fun buildAndSetPlaybackState(state: Int, position: Long, speed:Float) {

    // For example STATE_PAUSED allows play, seek, both skips and stop, while STATE_STOPPED allows
    // only play and the two skips; seek is offered only when paused or playing.
    val actions = when (state) {
      PlaybackStateCompat.STATE_PAUSED -> {
        PlaybackStateCompat.ACTION_PLAY or
          PlaybackStateCompat.ACTION_SEEK_TO or
          PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
          PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
          PlaybackStateCompat.ACTION_STOP

      }
      PlaybackStateCompat.STATE_PLAYING  -> {
        PlaybackStateCompat.ACTION_PAUSE or
          PlaybackStateCompat.ACTION_SEEK_TO or
          PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
          PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
          PlaybackStateCompat.ACTION_STOP
      }
      PlaybackStateCompat.STATE_STOPPED  -> {
        PlaybackStateCompat.ACTION_PLAY or
          PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
          PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS

      }
      PlaybackStateCompat.STATE_CONNECTING  -> {
        PlaybackStateCompat.ACTION_PAUSE or
          PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
          PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
          PlaybackStateCompat.ACTION_STOP
      }
      else -> {
        // Any other state, such as buffering or error, publishes an empty action set, leaving
        // controllers no enabled buttons.
        0L
      }
    }
    stateBuilder.setState(state, position, speed).setActions(actions)

    setPlaybackState(stateBuilder.build())
  }

  /**
   * For example updatePlaybackState(STATE_PLAYING, 30000) publishes playing at position 30000,
   * speed 1, with the pause, seek, skip and stop actions.
   */
  fun updatePlaybackState(state:Int, position:Int, speed:Float = 1f) {
    buildAndSetPlaybackState(state, position.toLong(), speed)
  }

  /**
   * Also receives the state published by the second init block, so logging starts during
   * construction.
   */
  override fun setPlaybackState(state: PlaybackStateCompat?) {
    AppLog.log("SetPlaybackState: ${stateStr(state)}")
    super.setPlaybackState(state)
  }
}
