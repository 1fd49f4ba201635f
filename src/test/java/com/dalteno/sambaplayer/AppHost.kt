package com.dalteno.sambaplayer

import android.content.ComponentName
import android.content.Intent
import android.service.media.MediaBrowserService
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The part Android plays for the app and Robolectric leaves to the test: it creates PlaybackService and
 * hands its media-browser binder to whoever binds it, as the system does for SambaActivity's MediaBrowserCompat.
 */
object AppHost {
    @JvmStatic
    fun bindPlaybackService(): PlaybackService {
        val app = RuntimeEnvironment.getApplication()
        val bind = Intent(MediaBrowserService.SERVICE_INTERFACE).setClass(app, PlaybackService::class.java)
        val service = Robolectric.buildService(PlaybackService::class.java, bind).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), service.onBind(bind))
        return service
    }
}
