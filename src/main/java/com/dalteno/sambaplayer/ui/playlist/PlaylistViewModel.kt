/*
 * Subscribes once, when constructed, to three PlaySystem streams and republishes each on the main
 * thread as LiveData, which the fragment reads through read-only getters. Because LiveData keeps
 * its latest value, a recreated fragment gets the current list, selection and flag straight away.
 * The subscriptions last until onCleared. The remaining methods forward user actions to PlaySystem
 * and change nothing here.
 */
package com.dalteno.sambaplayer.ui.playlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.play.PlaySystem
import app.playlist.PlayItem
import logging.AppLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Relays PlaySystem streams into LiveData for the fragment.
 */
class PlaylistViewModel(
    private val playSystem: PlaySystem
) : ViewModel() {

    private val playItemsLive = MutableLiveData<List<PlayItem>>()
    private val playItemsData: LiveData<List<PlayItem>> =
        playItemsLive

    private val selectedPositionLive = MutableLiveData<Int>()
    private val selectedPositionData: LiveData<Int> =
        selectedPositionLive

    private val inRandomLive = MutableLiveData<Boolean>()
    private val inRandomData: LiveData<Boolean> =
        inRandomLive

    private val disposables = CompositeDisposable()

    init {
        // observeOn is needed because setting value on MutableLiveData is only allowed on the main
        // thread.
        disposables.add(playSystem.playlistSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { playItems -> playItemsLive.value = playItems })

        disposables.add(playSystem.indexSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { position -> selectedPositionLive.value = position })

        // Each value from this stream becomes the in-random flag that the fragment observes.
        disposables.add(playSystem.cachedSizesResetSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { inRandom -> inRandomLive.value = inRandom })
    }

    /**
     * Disposes all three subscriptions when the view model is discarded, so the streams stop
     * updating its LiveData.
     */
    override fun onCleared() = disposables.dispose()

    fun clearPlaylist() = playSystem.clearPlaylistAndNotify()

    fun downloadPlaylist() = playSystem.queueAllForDownloadAndNotify()

    fun getSelectedPositionLive() = selectedPositionData

    fun getPlayItemsLive() = playItemsData

    fun getInRandomLive(): LiveData<Boolean> = inRandomData

    fun logTestMessage() {
        AppLog.log("Logged something!")
    }

    fun movePlayItem(
        from: Int,
        to: Int
    ) = playSystem.moveTrackAndNotify(from, to)

    fun removePlayItem(
        position: Int
    ) = playSystem.removeIndexes(listOf(position))

    fun playItemAt(
        position: Int
    ) = playSystem.playAt(position)

}
