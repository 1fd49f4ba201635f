package playback

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

class MediaPlayback(private val mediaController: MediaControllerCompat)
{
    fun skipToNext()
    {
        mediaController.transportControls.skipToNext()
    }

    fun togglePlayPause()
    {
        when (mediaController.playbackState.state)
        {
            // Connecting and buffering count as playing, so a press then pauses instead of sending
            // a second play; every other state sends play.
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_CONNECTING, PlaybackStateCompat.STATE_BUFFERING ->
            {
                mediaController.transportControls.pause()
            }

            else ->
            {
                mediaController.transportControls.play()
            }
        }
    }

    fun skipToPrevious()
    {
        mediaController.transportControls.skipToPrevious()
    }

    fun seekTo(position: Long)
    {
        mediaController.transportControls.seekTo(position)
    }
}
