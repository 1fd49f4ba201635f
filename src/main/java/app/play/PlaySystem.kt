package app.play

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.playback.PlaybackStore
import app.playlist.PlayItem
import app.playlist.Track
import com.dalteno.sambaplayer.play.model.TrackUpdate
import com.dalteno.sambaplayer.play.model.TrackUpdate.Action.IGNORE
import com.dalteno.sambaplayer.play.model.TrackUpdate.Action.START_PLAY_ALWAYS
import com.dalteno.sambaplayer.play.model.TrackUpdate.Action.START_PLAY_IF_PLAYING
import com.dalteno.sambaplayer.play.model.TrackUpdate.Action.STOP_PLAY
import h7.e_2
import h7.h_2
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import logging.AppLog
import utils.OneShot

class PlaySystem(
    private val playRepo: PlayQueueController,
    private val currentTrackStore: PlaybackStore
) {

    private val emptyState = MutableLiveData<Boolean>()
    val emptyLiveData: LiveData<Boolean> = emptyState
    val playlistSubject = BehaviorSubject.create<List<PlayItem>>()
    val indexSubject = BehaviorSubject.create<Int>()
    /**
     * Seeded with the stored track and IGNORE, so subscribers get a track before the restore
     * finishes without playback starting.
     */
    val trackUpdateSubject = BehaviorSubject.createDefault(TrackUpdate(currentTrackStore.currentTrack, OneShot(IGNORE)))
    val boolSubject = BehaviorSubject.create<Boolean>()
    val signalSubject = PublishSubject.create<Boolean>()

    private val ioScheduler: h_2 = n7.a_2.e()

    init {
        // Restore the playlist, or create a new one if none exists
        e_2.l {
            AppLog.log("Loading Playlist...")

            // A null result means there is no saved playlist to restore, so a new one is created.
            if (null == playRepo.rebuildPlayer()) {
                AppLog.log("No Playlist, creating New...")
                playRepo.createPlayer()
            }

            AppLog.log("Playlist initialized!")
        }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .t({ _ ->
                AppLog.log("Playlist initialized emit!")
                publishPlaylist()
                // IGNORE republishes the restored track without starting playback.
                publishTrackUpdate(IGNORE)
            }, { throw it })

        playlistSubject.map { it.isEmpty() }.i()
            .p(g7.b_2.c())
            .s { emptyState.o(it) }
    }

    val currentTrack: PlayItem
        get() = playRepo.currentItem

    val trackCount: Int
        get() = playRepo.queueSize

    val isShuffleEnabled: Boolean
        get() = playRepo.isShuffle

    val isRepeatEnabled: Boolean
        get() = playRepo.isRepeat

    fun observeCurrentAction() =
        e_2.l { playRepo.previousAction() }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { publishTrackUpdate(it) }

    fun removeIndexes(indexes: List<Int>) =
        e_2.l{ playRepo.removeTracks(indexes) }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { publishPlaylist(); publishTrackUpdate(it) }

    fun reloadAndNotify() =
        e_2.l{ playRepo.release() }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { boolSubject.onNext(true) }

    fun delayThenPlay(delayMillis: Long) =
        e_2.l{ Thread.sleep(delayMillis) }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { publishTrackUpdate(START_PLAY_IF_PLAYING) }

    fun addTracks(tracks: List<Track>) =
        e_2.l{
            // A currentIndex of -1 means no track is selected; forcing the next action selects
            // one, and the returned flag tells the result handler to publish it.
            playRepo.appendTracks(tracks)
            (-1 == playRepo.currentIndex)
                .also { if (it) playRepo.forceNextAction() }
        }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s {
                publishPlaylist()
                // The track is republished only when a track was just selected, and IGNORE leaves
                // the player state unchanged.
                if (it) publishTrackUpdate(IGNORE)
            }

    fun toggleShuffle(): Boolean {
        // Runs on the caller's thread and returns the value read back from playRepo.
        playRepo.setShuffle(!playRepo.isShuffle)
        return playRepo.isShuffle
    }

    fun queueTracks(tracks: List<Track>) =
        e_2.l{
            // Same rule as addTracks: a -1 index after inserting forces a track to be selected.
            playRepo.insertTracks(tracks)
            (-1 == playRepo.currentIndex)
                .also { if (it) playRepo.forceNextAction() }
        }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s {
                publishPlaylist()
                if (it) publishTrackUpdate(IGNORE)
            }

    fun toggleRepeat(): Boolean {
        playRepo.setRepeat(!playRepo.isRepeat)
        return playRepo.isRepeat
    }

    fun observeAction() =
        e_2.l{ playRepo.nextAction() }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { publishTrackUpdate(it) }

    fun clearQueueAndNotify() =
        e_2.l{ playRepo.stopPlayback() }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { signalSubject.onNext(false) }

    fun playAt(index: Int) =
        e_2.l{ playRepo.skipToIndex(index) }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { publishTrackUpdate(START_PLAY_ALWAYS) }

    fun shuffleAndNotify() =
        e_2.l{ playRepo.resetQueue() }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { signalSubject.onNext(true) }

    private fun publishPlaylist() {
        // A null queue is published as an empty list, so emptyLiveData reports true.
        val items: List<PlayItem> =
            playRepo.queueItems ?: emptyList()
        AppLog.log("Items: ${items.size}")
        playlistSubject.onNext(items)
    }

    private fun publishTrackUpdate(actionType: TrackUpdate.Action) {
        val index = playRepo.currentIndex
        val track = TrackUpdate(
            playRepo.currentTrack,
            OneShot(actionType))
        AppLog.log("Track: Index=$index Update=$track")
        // Persisting the track lets the next PlaySystem seed trackUpdateSubject with it.
        currentTrackStore.currentTrack = track.track
        // The index is emitted before the update, so a trackUpdateSubject observer that reads
        // indexSubject sees the matching index.
        indexSubject.onNext(index)
        trackUpdateSubject.onNext(track)
    }

    fun moveTrackAndNotify(fromPos: Int, toPos: Int) =
        e_2.l{ playRepo.moveTrack(fromPos, toPos) }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s {
                publishPlaylist()
                publishTrackUpdate(IGNORE)
            }

    fun reloadQueueAndNotify() =
        e_2.l{ playRepo.createPlayer() }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s {
                publishPlaylist()
                publishTrackUpdate(STOP_PLAY)
            }

    fun replaceTracksAndNotify(tracks: List<Track>) =
        e_2.l{
            // The queue is recreated before inserting, so the new tracks replace the old ones;
            // START_PLAY_ALWAYS then plays the selected track.
            playRepo.createPlayer()
            playRepo.insertTracks(tracks)
            playRepo.forceNextAction()
        }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s {
                publishPlaylist()
                publishTrackUpdate(START_PLAY_ALWAYS)
            }

    fun observeAdvance() =
        e_2.l{ playRepo.forceNextAction() }
            .w(ioScheduler)
            .p(g7.b_2.c())
            .s { publishTrackUpdate(it) }
}
