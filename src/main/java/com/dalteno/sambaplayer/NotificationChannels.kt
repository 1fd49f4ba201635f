/*
 * Registers three low-importance notification channels, for playback, scanning and cache building.
 * On devices below Android O it does nothing, since channels do not exist there.
 */
package com.dalteno.sambaplayer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationChannels {

    @JvmStatic
    fun createNotificationChannels(context: Context) {
        // Registering an ID that already exists adds no second channel, so repeated calls leave
        // three channels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The IDs given below are the ones notifications must name when posted. The cache
            // channel shows the same name as the scan channel.
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Create channel for media playback notifications
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "media_session_channel",
                    context.getString(R.string.player_notifications),
                    NotificationManager.IMPORTANCE_LOW
                )
            )

            // Create channel for scanning notifications
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "scan_channel",
                    context.getString(R.string.scanner_notifications),
                    NotificationManager.IMPORTANCE_LOW
                )
            )

            // Create channel for cache build notifications
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "cache_channel",
                    context.getString(R.string.scanner_notifications), // Reuse existing string
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
    }
}
