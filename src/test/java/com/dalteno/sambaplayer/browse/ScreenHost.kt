package com.dalteno.sambaplayer.browse

import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.ui.main.SambaActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app's activity and runs its main looper. */
object ScreenHost {

    fun start(): SambaActivity {
        AppHost.bindPlaybackService()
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
