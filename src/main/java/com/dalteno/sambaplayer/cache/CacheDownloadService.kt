package com.dalteno.sambaplayer.cache

import a0.i_2
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.navigation.NavDeepLinkBuilder
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import g7.b_2
import h7.e_2
import io.reactivex.rxjava3.disposables.Disposable
import logging.AppLog
import app.play.PlaylistController

class CacheDownloadService : Service() {

    lateinit var playSystem: PlaylistController
    lateinit var cacheDownloader: CacheDownloader
    private var foregroundStarted = false

    /**
     * Lazy, so the Context-backed builder is first made in onStartCommand, after the service is
     * attached.
     */
    private val notificationBuilder by lazy {
        val pendingIntent = NavDeepLinkBuilder(this)
                .setGraph(R.navigation.samba_nav_graph)
                .setDestination(R.id.playlistFragment)
                .createPendingIntent()

        i_2.c_2(this, "cache_channel")
                .r(R.drawable.ic_download_music)
                .m(getString(R.string.caching_notification_title))
                .k(pendingIntent)
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before onStartCommand, which reads both lateinit fields.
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

        // Further start commands, such as re-enabling downloads, are ignored while a download run
        // is active.
        if (!foregroundStarted) {
            val items = playSystem.trackCount
            if (items > 0) {
                foregroundStarted = true
                // Id 2 is reused by updateProgress, so progress updates replace this foreground
                // notification instead of adding new ones.
                startForeground(2, createNotification(items))

                val disposable = cacheDownloader.progressSubject
                        .p(b_2.c())
                        .s { updateProgress(it) }

                e_2.l { processDownloads() }
                        .w(n7.a_2.d())
                        .p(b_2.c())
                        .s { onDownloadsFinished(disposable, it) }
            } else {
                // An empty playlist means there is nothing to cache, so the service ends
                // immediately.
                stopSelf()
            }
        }

        // Not restarted by the system after being killed; a new run needs an explicit start.
        return START_NOT_STICKY
    }

    private fun onDownloadsFinished(disposable: Disposable, result: Boolean) {
        // Cleared so a later start command can begin a new run; the progress subscription is
        // released with it.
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

    private fun createNotification(progress: Int): Notification {
        return notificationBuilder
                .l(getString(R.string.caching_notification_content, progress))
                .b()
    }
}
