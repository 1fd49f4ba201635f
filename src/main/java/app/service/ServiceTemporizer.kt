/*
 * Keeps PlaybackService alive for a short while by binding to it with BIND_AUTO_CREATE and
 * unbinding after a delay. Each call makes its own connection, so overlapping calls hold separate
 * bindings, and each binding ends on its own timer. The timer fires on the main thread.
 */
package app.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import java.util.concurrent.TimeUnit
import logging.AppLog

internal class ServiceTemporizer(private val context: Context) {
    /**
     * delay is in seconds and defaults to 8.
     */
    fun bindTemporarily(delay: Long = 8L) {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        val connection = TemporizeConnection()
        val intent =
            Intent(context, PlaybackService::class.java).setAction(ACTION_TEMPORIZE)
        AppLog.debug("Binding: $connection")
        AppLog.debug("Binding result: " + context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
        // The subscription is not kept, so each unbind runs after the delay and cannot be
        // cancelled.
        Completable.timer(delay, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {
            AppLog.debug("UnBinding: $connection")
            context.unbindService(connection)
        }
    }

    /**
     * Only logs its callbacks; holding the binding is what keeps the service running, not the
     * binder it returns.
     */
    class TemporizeConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        }

        override fun onBindingDied(name: ComponentName?) {
            AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        }

        override fun onNullBinding(name: ComponentName?) {
            AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        }
    }

    companion object {
        const val ACTION_TEMPORIZE = "action_temporize"
    }
}
