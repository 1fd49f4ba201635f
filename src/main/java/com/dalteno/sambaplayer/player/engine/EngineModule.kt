/*
 * One companion function, so callers need no instance; it fetches the NotificationManager with
 * getSystemService and casts the result.
 */
package com.dalteno.sambaplayer.player.engine

import android.app.NotificationManager
import android.content.Context

/**
 * Provides the engine's system services; NotificationManagerFactory calls it.
 */
class EngineModule {
    companion object {
        fun provideNotificationManager(context: Context): NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
