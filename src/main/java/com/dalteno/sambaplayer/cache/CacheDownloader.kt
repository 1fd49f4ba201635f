/*
 * Drives caching of queued play items and exposes the state the download service and ItemCacher
 * read. Toggles from the play system's download switch start the service or raise a stop flag.
 * That flag is checked by ItemCacher between buffer reads. processQueue pulls items one at a time,
 * reports remaining counts on a BehaviorSubject, logs an analytics event per item and stops at the
 * first failure.
 */
package com.dalteno.sambaplayer.cache

import android.content.Context
import android.content.Intent
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalteno.sambaplayer.browse.network.SubnetInfo
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.BehaviorSubject
import app.play.PlaySystem
import app.playlist.PlayItem

class CacheDownloader(val context: Context, val playSystem: PlaySystem, val analytics: FirebaseAnalytics) {

    /**
     * Read by ItemCacher during copying; turning it false aborts the transfer in progress.
     */
    private var downloadEnabled = false
        private set
    val isDownloadEnabled
        get() = downloadEnabled
    val isNetworkConnected
        get() = SubnetInfo.isNetworkConnected(context)

    /**
     * ItemCacher pushes each item here after a transfer attempt; as a PublishSubject, only
     * subscribers present at that moment receive it.
     */
    val pendingItems = PublishSubject.create<PlayItem>()
    val progressSubject = BehaviorSubject.create<Int>()

    /**
     * Subscribed for the lifetime of this object, so every later toggle from the play system
     * reaches onDownloadToggled.
     */
    init {
        playSystem.downloadEnabledSubject.subscribe { enabled: Boolean ->
            onDownloadToggled(enabled)
        }
    }

    private fun onDownloadToggled(enabled: Boolean) {

        if (enabled) {
            downloadEnabled = true
            // Starting an already running service only calls onStartCommand again, which does
            // nothing while a drain is active.
            context.startService(Intent(context, CacheDownloadService::class.java))
        } else {
            downloadEnabled = false
        }
    }

    /**
     * Caches items until nextDownloadItem is null or one fails. It returns true when nothing was
     * pending, otherwise the last item's result.
     */
    fun processQueue():Boolean {
        val cacher = ItemCacher(this)
        var result = true
        while (true) {
            val item = playSystem.nextDownloadItem
            if (item != null) {
                // nextDownloadItem takes the download queue's head, so 3 queued tracks emit 3, 2, 1; 0 once the loop ends.
                progressSubject.onNext(playSystem.downloadQueueSize+1)
                result = cacher.cacheItem(item)
                if (result) {
                    analytics.logEvent("download_complete", null)
                } else {
                    analytics.logEvent("download_error", null)
                }
                // After a failure this run takes no more items from playSystem, and processQueue
                // returns false.
                if (result==false) {
                    break
                }
            } else {
                break
            }
        }
        // Sent on every exit, including failure, so the notification ends at zero.
        progressSubject.onNext(0)
        return result
    }

}
