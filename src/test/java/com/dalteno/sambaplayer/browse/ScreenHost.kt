package com.dalteno.sambaplayer.browse

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.service.media.MediaBrowserService
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import com.dalteno.sambaplayer.ui.main.SambaActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app's activity (its media browser bound to the app's PlaybackService) and runs its looper. */
object ScreenHost {

    fun start(): SambaActivity {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(PlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java),
            service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)))
        val activity = Robolectric.buildActivity(SambaActivity::class.java).setup().get()
        idle()
        return activity
    }

    fun nav(activity: SambaActivity): NavController =
        Navigation.findNavController(activity, R.id.samba_nav_host_fragment)

    fun idle() {
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    /** Runs the main looper until [done] holds (background loads post their results to it). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        idle()
    }
}
