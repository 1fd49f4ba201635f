/*
 * Reports whether the app's notification with id 1 is showing. On API 23 and up it asks
 * NotificationManager for its active notifications; below that it returns a flag that callers must
 * keep current through setNotificationShown.
 */
package app.service

import android.annotation.TargetApi
import android.app.NotificationManager
import android.os.Build
import logging.AppLog

internal class NotificationTracker(private val notificationManager: NotificationManager) {
    private var notificationShown = false

    /**
     * Read only from the API 23 branch, since activeNotifications exists from M on.
     */
    @get:TargetApi(Build.VERSION_CODES.M)
    private val isNotificationActive: Boolean
        get() {
            val notifications = notificationManager.activeNotifications
            for (notification in notifications) {
                if (notification.id == 1) {
                    return true
                }
            }
            return false
        }

    val isNotificationShown: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isNotificationActive.also {
                //NOTE: API 23+ only
                AppLog.debug("Notification shown check (from system): $it")
            }

        } else { // pre API 23
            notificationShown.also {
                AppLog.debug("Notification shown check (from app tracker): $it")
            }
        }

    fun setNotificationShown(shown: Boolean) {
        notificationShown = shown
    }
}
