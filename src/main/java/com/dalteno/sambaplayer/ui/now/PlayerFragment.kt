/*
 * Drives the now-playing screen: it renders track text, cover art, transport buttons and a seek
 * bar from the activity-scoped SambaViewModel. It turns button taps and seek gestures back into
 * view-model events. Repeat and shuffle bypass the view model and go straight to the injected
 * PlaySystem. While the user drags the seek bar, the seeking flag stops time updates from moving
 * it, and release sends the chosen position as a seek event.
 */
package com.dalteno.sambaplayer.ui.now

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.play.PlaySystem
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject
import com.dalteno.sambaplayer.MediaUtils
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.ui.main.SambaViewModel
import kotlinx.android.synthetic.main.fragment_player.*
import kotlinx.android.synthetic.main.fragment_player.view.*
import utils.ScreenTracker

class PlayerFragment : Fragment() {
    @Inject
    lateinit var playSystem: PlaySystem
    @Inject
    lateinit var analytics: FirebaseAnalytics

    /**
     * Scoped to the activity, so this fragment shares state and events with the activity and any
     * other fragment using it.
     */
    private val viewModel: SambaViewModel by activityViewModels()
    /**
     * True between the start and end of a seek-bar drag. While it is set, updateTimeViews ignores
     * updates.
     */
    private var seeking = false
    /**
     * Last position picked by dragging, in the same unit as the bar's progress. It is sent on
     * release.
     */
    private var seekPosition = 0L

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onCreateView's click listeners or onResume read the lateinit fields, or
        // those reads throw.
        SambaApp.getInstance().getComponent().inject(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewLifecycleOwner ties each observer to the view, so updates stop when the view is
        // destroyed. Each observer also receives the latest stored value once it becomes active.
        viewModel.connected.observe(viewLifecycleOwner, Observer { setControlsEnabled(it) })
        viewModel.metadata.observe(viewLifecycleOwner, Observer { updateMetadataViews(it) })
        viewModel.playbackState.observe(viewLifecycleOwner, Observer { updatePlaybackViews(it) })
        viewModel.timeInfo.observe(viewLifecycleOwner, Observer { updateTimeViews(it) })
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_player, container, false)
        setupSeekBar(view.playerSeekBar)
        view.playlist.setOnClickListener {
            findNavController().navigate(R.id.action_global_playlistFragment)
        }
        view.playPause.setOnClickListener { viewModel.playPauseEvent.call() }
        view.previous.setOnClickListener { viewModel.previousEvent.call() }
        view.next.setOnClickListener { viewModel.nextEvent.call() }
        // The value returned by the toggle is taken as the new state and shown at once.
        view.repeat.setOnClickListener { updateRepeatButton(playSystem.toggleRepeat()) }
        view.shuffle.setOnClickListener { updateShuffleButton(playSystem.toggleShuffle()) }
        return view
    }

    override fun onResume() {
        super.onResume()
        ScreenTracker.logScreenView(this, analytics)

        // Refreshed on each resume because these toggles live in PlaySystem and are not observed.
        updateRepeatButton(playSystem.isRepeatEnabled)
        updateShuffleButton(playSystem.isShuffleEnabled)
    }

    fun setSeeking(seeking: Boolean) {
        this.seeking = seeking
    }

    /**
     * Only the transport buttons follow `connected`. The seek bar follows the playback state
     * instead.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        playPause.isEnabled = enabled
        previous.isEnabled = enabled
        next.isEnabled = enabled
    }

    private fun setupSeekBar(seekBar: SeekBar) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                // Only user drags update the label and seekPosition. Progress set by
                // updateTimeViews is ignored here.
                if (fromUser) {
                    // max is set to the duration, so progress reads directly as a position.
                    val newPosition = progress.toLong()
                    currentTime.text = MediaUtils.formatDuration(newPosition)
                    seekPosition = newPosition
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                setSeeking(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.seekEvent.value = seekPosition
                setSeeking(false)
            }
        })
    }

    private fun showCoverArt(bitmap: Bitmap?) {
        if (bitmap != null) {
            coverArt.setImageBitmap(bitmap)
        } else {
            coverArt.setImageResource(R.drawable.cover_samba_player)
        }
    }

    private fun updateMetadataViews(metadata: MediaMetadataCompat?) {
        // Null metadata blanks all three texts and shows the default cover.
        title.text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: ""
        artist.text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) ?: ""
        album.text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) ?: ""
        showCoverArt(metadata?.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
    }

    /**
     * Buffering and connecting show a blue pause, playing a green one, and every other state the
     * play icon.
     */
    private fun updatePlayButton(state: Int) {
        val imageId: Int
        when (state) {
            PlaybackStateCompat.STATE_PLAYING ->
                imageId = R.drawable.button_pause_green
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING ->
                imageId = R.drawable.button_pause_blue
            else ->
                imageId = R.drawable.button_play
        }
        playPause.setImageResource(imageId)
    }

    private fun updatePlaybackViews(playbackState: PlaybackStateCompat) {
        updatePlayButton(playbackState.state)
        updateSeekBarEnabled(playbackState.state)
    }

    private fun updateSeekBarEnabled(state: Int) {
        // STATE_NONE keeps the current enabled state. Otherwise the bar is disabled only while
        // buffering or connecting.
        if (state != PlaybackStateCompat.STATE_NONE) {
            playerSeekBar.isEnabled =
                    state != PlaybackStateCompat.STATE_BUFFERING &&
                            state != PlaybackStateCompat.STATE_CONNECTING
        }
    }

    private fun updateTimeViews(timeInfo: SambaViewModel.TimeInfo) {
        // During a drag, the thumb and the currentTime label follow the finger, not playback.
        if (!seeking) {
            // Long values above Int.MAX_VALUE would wrap when converted.
            playerSeekBar.max = timeInfo.duration.toInt()
            playerSeekBar.progress = timeInfo.position.toInt()
            // A duration of 0, as set when metadata is null, hides the bar and blanks both time
            // labels.
            playerSeekBar.visibility =
                    if (timeInfo.duration != 0L) View.VISIBLE else View.INVISIBLE
            duration.text = if (timeInfo.duration != 0L) {
                MediaUtils.formatDuration(timeInfo.duration)
            } else {
                ""
            }
            currentTime.text = if (timeInfo.duration != 0L) {
                MediaUtils.formatDuration(timeInfo.position)
            } else {
                ""
            }
        }
    }

    private fun updateRepeatButton(enabled: Boolean) {
        repeat.setImageResource(
            if (enabled) R.drawable.button_repeat_on else R.drawable.button_repeat_off
        )
    }

    private fun updateShuffleButton(enabled: Boolean) {
        shuffle.setImageResource(
            if (enabled) R.drawable.button_shuffle_on else R.drawable.button_shuffle_off
        )
    }
}
