/*
 * Runs queued track downloads in a foreground service that shows a progress notification. Each
 * start command checks the play system's download queue. When items are waiting, the service goes
 * foreground, relays the downloader's progress stream to the notification on the main thread, and
 * drains the queue on a new thread. When the drain ends, the progress subscription is dropped and
 * the service stops itself. The flag field keeps a second start from launching a parallel drain.
 */
package com.dalteno.sambaplayer.cache

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import logging.AppLog
import app.play.PlaySystem
import javax.inject.Inject

class CacheDownloadService : Service() {

    @Inject
    lateinit var playSystem: PlaySystem
    @Inject
    lateinit var cacheDownloader: CacheDownloader
    /**
     * True from the moment a drain begins until its completion callback, so repeated startService
     * calls during a download do nothing.
     */
    private var foregroundStarted = false

    /**
     * Built once and reused, so each notification update only replaces the content text on the
     * same builder.
     */
    private val notificationBuilder by lazy {
        val pendingIntent = NavDeepLinkBuilder(this)
                .setGraph(R.navigation.samba_nav_graph)
                .setDestination(R.id.playlistFragment)
                .createPendingIntent()

        NotificationCompat.Builder(this, "cache_channel")
                .setSmallIcon(R.drawable.ic_download_music)
                .setContentTitle(getString(R.string.caching_notification_title))
                .setContentIntent(pendingIntent)
    }

    override fun onCreate() {
        super.onCreate()
        SambaApp.getInstance().component.inject(this)
    }

    override fun onDestroy() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")

        // Only the first start command launches work; later ones fall through and return.
        if (!foregroundStarted) {
            val items = playSystem.downloadQueueSize
            if (items > 0) {
                foregroundStarted = true
                // The notification id is the same one updateProgress posts to, so progress updates
                // replace the foreground notification instead of adding new ones.
                startForeground(2, createNotification(items))

                // progressSubject is a BehaviorSubject, so this subscriber receives the latest
                // count at once and then each new one.
                val disposable = cacheDownloader.progressSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { updateProgress(it) }

                // processQueue blocks, so it runs off the main thread; its Boolean result is
                // delivered back on the main thread.
                Observable.fromCallable { processDownloads() }
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onDownloadsFinished(disposable, it) }
            } else {
                stopSelf()
            }
        }

        // The system will not recreate the service after killing it; a new start must come from
        // CacheDownloader.
        return START_NOT_STICKY
    }

    /**
     * Clears the flag before stopping, so a later start command can begin a fresh drain.
     */
    private fun onDownloadsFinished(disposable: Disposable, result: Boolean) {
        foregroundStarted = false
        disposable.dispose()
        stopForeground(true)
        stopSelf()
    }

    private fun updateProgress(progress: Int) {
        val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotifyMgr.notify(2, createNotification(progress))
    }

    private fun processDownloads() = cacheDownloader.processQueue()

    /**
     * The number is inserted into the content string resource as its format argument.
     */
    private fun createNotification(progress: Int): Notification {
        return notificationBuilder
                .setContentText(getString(R.string.caching_notification_content, progress))
                .build()
    }
}
