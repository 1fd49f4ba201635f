/*
 * Wraps a PlayQueueController so that each queue change runs on the RxJava io scheduler and its
 * result is published on the Android main thread. publishPlaylist pushes the item list into
 * playlistSubject, which also drives emptyLiveData. publishTrackUpdate saves the current track in
 * PlaybackStore, then emits the index and a TrackUpdate carrying a one-shot action. The
 * constructor starts restoring the queue in the background, so playlistSubject and indexSubject
 * hold no value until that work ends. Most public methods return the Disposable from their
 * subscribe call.
 */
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
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import logging.AppLog
import utils.OneShot

class PlaySystem(
    private val playRepo: PlayQueueController,
    private val currentTrackStore: PlaybackStore
) {

    /**
     * Set only from the playlistSubject chain in init, on the main thread, so the LiveData changes
     * only when the queue flips between empty and non-empty.
     */
    private val emptyState = MutableLiveData<Boolean>()
    val emptyLiveData: LiveData<Boolean> = emptyState
    val playlistSubject = BehaviorSubject.create<List<PlayItem>>()
    val indexSubject = BehaviorSubject.create<Int>()
    /**
     * Seeded from the stored track with IGNORE, so early subscribers get the last known track
     * without starting playback, even before the restore finishes.
     */
    val trackUpdateSubject = BehaviorSubject.createDefault(TrackUpdate(currentTrackStore.currentTrack, OneShot(IGNORE)))
    val cachedSizesResetSubject = BehaviorSubject.create<Boolean>()
    /**
     * A PublishSubject keeps no value, so a subscriber that joins late misses earlier download
     * toggles.
     */
    val downloadEnabledSubject = PublishSubject.create<Boolean>()

    private val ioScheduler: Scheduler = Schedulers.io()

    init {
        // Restore the playlist, or create a new one if none exists
        Observable.fromCallable {
            AppLog.log("Loading Playlist...")

            // A null result from rebuildPlayer means there was nothing to restore, and only then
            // is a fresh queue created.
            if (null == playRepo.rebuildPlayer()) {
                AppLog.log("No Playlist, creating New...")
                playRepo.createPlayer()
            }

            AppLog.log("Playlist initialized!")
        }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _ ->
                AppLog.log("Playlist initialized emit!")
                publishPlaylist()
                // IGNORE tells subscribers to show the restored track without starting it.
                publishTrackUpdate(IGNORE)
            }, { throw it })

        // distinctUntilChanged drops repeated flags: growing a three-item queue to five emits
        // false only once.
        playlistSubject.map { it.isEmpty() }.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { emptyState.value = it }
    }

    val nextDownloadItem: PlayItem?
        get() = playRepo.nextDownloadItem

    val downloadQueueSize: Int
        get() = playRepo.downloadQueueSize()

    val isShuffleEnabled: Boolean
        get() = playRepo.isShuffle()

    val isRepeatEnabled: Boolean
        get() = playRepo.isRepeat()

    /**
     * The action that previousAction returns decides how subscribers react, so this method never
     * picks the action itself.
     */
    fun previousAndNotify() =
        Observable.fromCallable { playRepo.previousAction() }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { publishTrackUpdate(it) }

    /**
     * Both the list and the current track are republished, because removing items can shift or
     * drop the current entry.
     */
    fun removeIndexes(indexes: List<Int>) =
        Observable.fromCallable{ playRepo.removeTracks(indexes) }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { publishPlaylist(); publishTrackUpdate(it) }

    fun resetCachedSizesAndNotify() =
        Observable.fromCallable{ playRepo.resetCachedSizes() }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { cachedSizesResetSubject.onNext(true) }

    /**
     * The sleep runs on an io thread, so the main thread is not blocked. Playback starts
     * afterwards only if it was already playing.
     */
    fun delayThenPlay(delayMillis: Long) =
        Observable.fromCallable{ Thread.sleep(delayMillis) }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { publishTrackUpdate(START_PLAY_IF_PLAYING) }

    fun addTracks(tracks: List<Track>) =
        Observable.fromCallable{
            // After appending, a currentIndex of -1 means no track is selected, so forceNextAction
            // picks one. The boolean tells the subscriber whether a track update is due.
            playRepo.appendTracks(tracks)
            (-1 == playRepo.currentIndex)
                .also { if (it) playRepo.forceNextAction() }
        }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                publishPlaylist()
                // IGNORE selects the newly picked track without starting it, and no track update
                // is sent when a track was already selected.
                if (it) publishTrackUpdate(IGNORE)
            }

    /**
     * Runs on the caller's thread and returns the value read back from the controller, not the
     * value just computed.
     */
    fun toggleShuffle(): Boolean {
        playRepo.setShuffle(!playRepo.isShuffle())
        return playRepo.isShuffle()
    }

    fun queueTracks(tracks: List<Track>) =
        Observable.fromCallable{
            // Same flow as addTracks, but it inserts through insertTracks instead of appending.
            playRepo.insertTracks(tracks)
            (-1 == playRepo.currentIndex)
                .also { if (it) playRepo.forceNextAction() }
        }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                publishPlaylist()
                if (it) publishTrackUpdate(IGNORE)
            }

    fun toggleRepeat(): Boolean {
        playRepo.setRepeat(!playRepo.isRepeat())
        return playRepo.isRepeat()
    }

    fun nextAndNotify() =
        Observable.fromCallable{ playRepo.nextAction() }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { publishTrackUpdate(it) }

    fun clearDownloadQueueAndNotify() =
        Observable.fromCallable{ playRepo.clearDownloadQueue() }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { downloadEnabledSubject.onNext(false) }

    /**
     * Whatever skipToIndex returns is discarded, and playback always starts.
     */
    fun playAt(index: Int) =
        Observable.fromCallable{ playRepo.skipToIndex(index) }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { publishTrackUpdate(START_PLAY_ALWAYS) }

    fun queueAllForDownloadAndNotify() =
        Observable.fromCallable{ playRepo.queueAllForDownload() }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { downloadEnabledSubject.onNext(true) }

    private fun publishPlaylist() {
        // A null queue becomes an empty list, so emptyLiveData reports true instead of the chain
        // failing.
        val items: List<PlayItem> =
            playRepo.queueItems() ?: emptyList()
        AppLog.log("Items: ${items.size}")
        playlistSubject.onNext(items)
    }

    private fun publishTrackUpdate(actionType: TrackUpdate.Action) {
        val index = playRepo.currentIndex
        val track = TrackUpdate(
            playRepo.currentTrack(),
            OneShot(actionType))
        AppLog.log("Track: Index=$index Update=$track")
        // The store is updated before either subject emits, so a subscriber that reads the store
        // sees the new track.
        currentTrackStore.currentTrack = track.track
        // The index is emitted before trackUpdateSubject, so index subscribers are already updated
        // when a track update arrives.
        indexSubject.onNext(index)
        trackUpdateSubject.onNext(track)
    }

    fun moveTrackAndNotify(fromPos: Int, toPos: Int) =
        Observable.fromCallable{ playRepo.moveTrack(fromPos, toPos) }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                publishPlaylist()
                publishTrackUpdate(IGNORE)
            }

    /**
     * Clearing is done by creating a new queue, and STOP_PLAY tells subscribers to halt playback.
     */
    fun clearPlaylistAndNotify() =
        Observable.fromCallable{ playRepo.createPlayer() }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                publishPlaylist()
                publishTrackUpdate(STOP_PLAY)
            }

    fun replaceTracksAndNotify(tracks: List<Track>) =
        Observable.fromCallable{
            // The steps must run in this order: reset, fill, then select. The action returned by
            // forceNextAction is ignored because playback is always started.
            playRepo.createPlayer()
            playRepo.insertTracks(tracks)
            playRepo.forceNextAction()
        }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                publishPlaylist()
                publishTrackUpdate(START_PLAY_ALWAYS)
            }

    /**
     * Unlike replaceTracksAndNotify, this passes on the action that forceNextAction returns.
     */
    fun forceNextAndNotify() =
        Observable.fromCallable{ playRepo.forceNextAction() }
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { publishTrackUpdate(it) }
}
