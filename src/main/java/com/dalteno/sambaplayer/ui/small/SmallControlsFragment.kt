/*
 * Shows a compact playback bar that mirrors the activity-scoped SambaViewModel: connection state,
 * track metadata, playback state, and position and duration. Button taps become view-model events,
 * or PlaySystem toggles for repeat and shuffle. Observers are registered against
 * viewLifecycleOwner, so they only fire while a view exists, which every requireView lookup relies
 * on. Repeat and shuffle are not observed. Their icons are refreshed from playSystem in onResume
 * and after each toggle. Injection in onAttach must finish before onCreateView or onResume touch
 * playSystem.
 */
package com.dalteno.sambaplayer.ui.small

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.play.PlaySystem
import com.dalteno.sambaplayer.MediaUtils
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.ui.main.SambaViewModel
import javax.inject.Inject

class SmallControlsFragment : Fragment() {
    private val viewModel: SambaViewModel by activityViewModels()
    @Inject
    lateinit var playSystem: PlaySystem

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fills playSystem, and onAttach runs before onCreateView and onResume, both of which
        // read it.
        SambaApp.getInstance().component.inject(this)
    }

    private val onEnabledChanged = { enabled: Boolean -> setControlsEnabled(enabled) }

    /**
     * Only the three transport buttons follow the connection flag, while cover, repeat and shuffle
     * stay clickable when disconnected.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        requireView().findViewById<ImageButton>(R.id.button_play).isEnabled = enabled
        requireView().findViewById<ImageButton>(R.id.button_previous).isEnabled = enabled
        requireView().findViewById<ImageButton>(R.id.button_next).isEnabled = enabled
    }

    private val onMetadataChanged = { metadata: MediaMetadataCompat? ->
        updateMetadata(metadata)
    }

    /**
     * A null metadata object, or a missing title or artist key, blanks that text, and a missing
     * album art bitmap falls back to the default cover.
     */
    private fun updateMetadata(metadata: MediaMetadataCompat?) {
        requireView().findViewById<TextView>(R.id.text_title).text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: ""
        requireView().findViewById<TextView>(R.id.text_artist).text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) ?: ""
        setCoverImage(metadata?.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
    }

    private fun setCoverImage(bitmap: Bitmap?) {
        // The elvis branch runs only when bitmap is null, because let returns the Unit from
        // setImageBitmap, which is never null.
        bitmap?.let {
            requireView().findViewById<ImageButton>(R.id.button_cover).setImageBitmap(bitmap)
        } ?: requireView().findViewById<ImageButton>(R.id.button_cover).setImageResource(R.drawable.cover_samba_player)
    }

    private val onPlaybackChanged = { playbackState: PlaybackStateCompat ->
        updatePlaybackState(playbackState)
    }

    private fun updatePlaybackState(playbackState: PlaybackStateCompat) {
        updatePlayIcon(playbackState.state)
    }

    private fun updatePlayIcon(state: Int) {
        // Buffering and connecting show a blue pause icon instead of the green one used while
        // actually playing, and paused, stopped and every other state show the play icon.
        val buttonId = when (state) {
            PlaybackStateCompat.STATE_PLAYING -> R.drawable.button_small_pause_green
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING -> R.drawable.button_small_pause_blue
            else -> R.drawable.button_small_play
        }
        requireView().findViewById<ImageButton>(R.id.button_play).setImageResource(buttonId)
    }

    private val onTimesChanged = { times: SambaViewModel.TimeInfo ->
        updateTimes(times)
    }

    /**
     * A duration of exactly 0 clears both texts, whatever the position holds. Any non-zero
     * duration formats both values through MediaUtils.formatDuration.
     */
    private fun updateTimes(times: SambaViewModel.TimeInfo) {
        requireView().findViewById<TextView>(R.id.text_position).text =
            if (times.duration != 0L) MediaUtils.formatDuration(times.position)
            else ""
        requireView().findViewById<TextView>(R.id.text_duration).text =
            if (times.duration != 0L) MediaUtils.formatDuration(times.duration)
            else ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.connected.observe(viewLifecycleOwner, onEnabledChanged)
        viewModel.metadata.observe(viewLifecycleOwner, onMetadataChanged)
        viewModel.playbackState.observe(viewLifecycleOwner, onPlaybackChanged)
        viewModel.timeInfo.observe(viewLifecycleOwner, onTimesChanged)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_small_controls, container, false)
        view.findViewById<ImageButton>(R.id.button_cover).setOnClickListener {
            findNavController().navigate(R.id.action_global_playerFragment)
        }
        view.findViewById<ImageButton>(R.id.button_repeat).setOnClickListener {
            // toggleRepeat returns the new state, which sets the icon directly without reading
            // isRepeatEnabled again, and toggleShuffle below works the same way.
            updateRepeatIcon(playSystem.toggleRepeat())
        }
        view.findViewById<ImageButton>(R.id.button_shuffle).setOnClickListener {
            updateShuffleIcon(playSystem.toggleShuffle())
        }
        view.findViewById<ImageButton>(R.id.button_play).setOnClickListener {
            // Transport commands are sent as view-model events rather than calls on playSystem,
            // while repeat and shuffle go to playSystem directly.
            viewModel.playPauseEvent.call()
        }
        view.findViewById<ImageButton>(R.id.button_previous).setOnClickListener {
            viewModel.previousEvent.call()
        }
        view.findViewById<ImageButton>(R.id.button_next).setOnClickListener {
            viewModel.nextEvent.call()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Repeat and shuffle have no observer, so any change made while this fragment was not
        // resumed only shows up when this refresh runs.
        updateRepeatIcon(playSystem.isRepeatEnabled)
        updateShuffleIcon(playSystem.isShuffleEnabled)
    }

    private fun updateRepeatIcon(repeatEnabled: Boolean) {
        val buttonId = if (repeatEnabled) R.drawable.button_small_repeat_on
        else R.drawable.button_small_repeat_off
        requireView().findViewById<ImageButton>(R.id.button_repeat).setImageResource(buttonId)
    }

    private fun updateShuffleIcon(shuffleEnabled: Boolean) {
        val buttonId = if (shuffleEnabled) R.drawable.button_small_shuffle_on
        else R.drawable.button_small_shuffle_off
        requireView().findViewById<ImageButton>(R.id.button_shuffle).setImageResource(buttonId)
    }
}
