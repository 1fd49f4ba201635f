package com.dalteno.sambaplayer

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.service.media.MediaBrowserService
import androidx.navigation.NavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.Navigation
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import com.dalteno.sambaplayer.ui.main.SambaActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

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

    /** Starts the app's activity on the bound service and runs its main looper. */
    fun start(): SambaActivity {
        bindPlaybackService()
        val activity = Robolectric.buildActivity(SambaActivity::class.java).setup().get()
        idle()
        return activity
    }

    /** Runs [run] with [values] (key=value lines) in the file the remote config stand-in fetches from. */
    fun <T> withRemoteValues(values: String, run: () -> T): T {
        val file = File.createTempFile("remote", ".properties").apply { writeText(values); deleteOnExit() }
        System.setProperty("firebase.remoteconfig.file", file.path)
        try { return run() } finally { System.clearProperty("firebase.remoteconfig.file") }
    }

    fun nav(activity: SambaActivity): NavController =
        Navigation.findNavController(activity, R.id.samba_nav_host_fragment)

    fun idle() {
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    /** Runs the main looper until [done] holds (background loads post their results to it); fails after a minute. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        idle()
    }

    /** The ItemTouchHelper callback of [list], which touches on its rows would reach. */
    fun touchCallback(list: RecyclerView): ItemTouchHelper.Callback {
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    }
}
