/*
 * Tests the player screen, the small controls and the playlist screen in SambaActivity, with a
 * PlaybackService bound through AppHost. Robolectric's MediaController neither receives the
 * session's metadata nor forwards transport commands. relayMetadata therefore copies the session's
 * published metadata into the activity's controller. relayTransport swaps the controller's binder
 * for a proxy that calls the session's callback stub. Repeat and shuffle are checked by reading
 * the stored settings through a newly built PlayQueueController. Tracks are LocalTrack entries of
 * size 200 under /sdcard/Music.
 */
package com.dalteno.sambaplayer.ui

import android.app.AlertDialog
import android.media.MediaMetadata
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Process
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.SeekBar
import com.dalteno.sambaplayer.AppHost.idleUntil
import java.lang.reflect.Proxy
import org.robolectric.shadows.ShadowMediaPlayer
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.play.PlayModule
import app.play.PlayQueueController
import app.play.SystemRandomSource
import app.playback.RepeatShufflePrefs
import app.playlist.LocalTrack
import com.dalteno.sambaplayer.AppHost
import com.dalteno.sambaplayer.AppHost.idle
import com.dalteno.sambaplayer.AppHost.nav
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import com.dalteno.sambaplayer.ui.main.SambaActivity
import com.dalteno.sambaplayer.ui.main.SambaViewModel
import com.dalteno.sambaplayer.ui.playlist.PlaylistViewModel
import androidx.lifecycle.ViewModelProvider
import android.os.Looper
import java.time.Duration
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The player screen, the small controls and the playlist screen, inside the app's own activity
 * and nav graph, over the app's PlaySystem.
 */
@RunWith(RobolectricTestRunner::class)
class PlayScreensTest {

    private lateinit var service: PlaybackService
    /**
     * Kept so the first test can pause, stop and destroy the activity.
     */
    private lateinit var controller: ActivityController<SambaActivity>

    private fun startWith(vararg names: String): SambaActivity {
        // The playback service is bound before setup() creates and starts the activity, and the
        // controller is kept for the lifecycle calls later.
        val activity = Robolectric.buildActivity(SambaActivity::class.java)
            .also { controller = it; service = AppHost.bindPlaybackService() }.setup().get()
        idle()
        activity.playSystem.addTracks(names.map { LocalTrack(it, 200, "/sdcard/Music/$it") })
        idle()
        return activity
    }

    private fun navigate(activity: SambaActivity, action: Int) {
        nav(activity).navigate(action)
        idle()
    }

    /**
     * The system's part that Robolectric's MediaController leaves out: the metadata the service's
     * session published reaches the activity's controller and its callback.
     */
    private fun relayMetadata(activity: SambaActivity) {
        val session = ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession")
        val metadata = ReflectionHelpers.getField<MediaMetadataCompat>(
            ReflectionHelpers.getField<Any>(session, "mImpl"), "mMetadata").mediaMetadata as MediaMetadata
        val controller = MediaControllerCompat.getMediaController(activity).mediaController as MediaController
        shadowOf(controller).setMetadata(metadata)
        // Setting the metadata alone does not notify; the callback is fired explicitly, then the
        // looper is idled so the views update.
        shadowOf(controller).executeOnMetadataChanged(metadata)
        idle()
    }

    /** The system's part left out as well: the activity controller's transport commands reach the service's session. */
    private fun relayTransport(activity: SambaActivity) {
        val controller = MediaControllerCompat.getMediaController(activity).mediaController as MediaController
        val session = ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession").mediaSession as MediaSession
        val stub = ReflectionHelpers.getField<ISessionCallback>(session, "mCbStub")
        // Maps each controller call to the stub method named "on" plus the call's name, inserting
        // pid and uid after the first argument. For example, seekTo(a, pos) becomes onSeekTo(a,
        // pid, uid, pos), which has 2 + 3 parameters minus the first, matching rest.size + 3.
        val relay = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ISessionController::class.java)) { _, method, args ->
            val rest = args.orEmpty().drop(1).toTypedArray()
            stub.javaClass.methods.firstOrNull { it.name == "on" + method.name.replaceFirstChar(Char::uppercase) && it.parameterCount == rest.size + 3 }
                ?.invoke(stub, args!![0], Process.myPid(), Process.myUid(), *rest)
        }
        // From here on, the activity's transport commands go through the proxy to the service's
        // session.
        ReflectionHelpers.setField(controller, "mSessionBinder", relay)
    }

    /** Repeat and shuffle as PlayQueueController reads them back from the stored settings. */
    private fun repeatAndShuffle(): Pair<Boolean, Boolean> {
        val ctx = RuntimeEnvironment.getApplication()
        // Built on the same stored settings and database as the app, so it reads back what the
        // screens wrote.
        val queue = PlayQueueController(
            RepeatShufflePrefs(PlayModule.providePlayStore(ctx, PlayModule.provideGson())),
            PlayModule.provideMusicDao(PlayModule.provideMusicDatabase(ctx)), SystemRandomSource())
        return queue.isRepeat() to queue.isShuffle()
    }

    @Test
    fun playerScreenAndSmallControlsShowTheTrackPlayItAndToggleRepeatAndShuffle() {
        // Every data source prepares as a one-minute track, so both local tracks can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val activity = startWith("b.mp3", "c.mp3")
        relayMetadata(activity)
        assertEquals("b.mp3", activity.findViewById<TextView>(R.id.title).text.toString())

        relayTransport(activity)
        // Clicks a control and waits until the service reaches the given state on the given
        // playlist index.
        fun press(id: Int, state: Int, index: Int) {
            activity.findViewById<View>(id).performClick()
            idleUntil { service.playbackState == state && activity.playSystem.indexSubject.value == index }
        }
        press(R.id.playPause, PlaybackStateCompat.STATE_PLAYING, 0)
        press(R.id.next, PlaybackStateCompat.STATE_PLAYING, 1)
        press(R.id.previous, PlaybackStateCompat.STATE_PLAYING, 0)
        val seekBar = activity.findViewById<SeekBar>(R.id.playerSeekBar)
        // Drives the seek bar's listener through a full drag to 30 000, as a touch would.
        shadowOf(seekBar).onSeekBarChangeListener.run {
            onStartTrackingTouch(seekBar)
            onProgressChanged(seekBar, 30_000, true)
            onStopTrackingTouch(seekBar)
        }
        press(R.id.playPause, PlaybackStateCompat.STATE_PAUSED, 0)
        // Up to 500 ms past the seek is allowed for playback between the seek and the pause.
        assertTrue(service.playbackPosition in 30_000L..30_500L)

        activity.findViewById<View>(R.id.repeat).performClick()
        // Repeat turns on and shuffle stays off; the next click turns shuffle on.
        assertEquals(true to false, repeatAndShuffle())
        activity.findViewById<View>(R.id.shuffle).performClick()
        assertEquals(true to true, repeatAndShuffle())

        navigate(activity, R.id.action_global_playlistFragment)
        assertEquals("b.mp3", activity.findViewById<TextView>(R.id.text_title).text.toString())
        // The playlist screen's buttons toggle the same stored settings, so repeat goes back off.
        activity.findViewById<View>(R.id.button_repeat).performClick()
        assertEquals(false to true, repeatAndShuffle())
        activity.findViewById<View>(R.id.button_shuffle).performClick()
        assertEquals(false to false, repeatAndShuffle())

        // Once the activity is gone while playing, its view model no longer polls the position.
        press(R.id.button_play, PlaybackStateCompat.STATE_PLAYING, 0)
        val model = ViewModelProvider(activity)[SambaViewModel::class.java]
        assertEquals(PlaybackStateCompat.STATE_PLAYING, model.playbackState.value!!.state)
        controller.pause().stop().destroy()
        val times = model.timeInfo.value
        // A second on the looper would be time for any position update; an unchanged value means
        // the polling stopped with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(times, model.timeInfo.value)
    }

    @Test
    fun playlistScreenListsTheQueueAndClickPlaysSwipeRemovesDragMovesMenuClears() {
        val activity = startWith("a.mp3", "b.mp3", "c.mp3")
        navigate(activity, R.id.action_global_playlistFragment)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        fun shown() = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.displayName).text.toString()
        }
        fun queue() = activity.playSystem.playlistSubject.value!!.map { it.track.name }
        assertEquals(listOf("a.mp3", "b.mp3", "c.mp3"), shown())

        // Clicking the third row plays playlist index 2.
        list.getChildAt(2).performClick()
        idle()
        assertEquals(2, activity.playSystem.indexSubject.value)

        // The fragment's ItemTouchHelper is reached through the list, as touches would reach it.
        val callback = AppHost.touchCallback(list)
        fun holder(position: Int) = list.findViewHolderForAdapterPosition(position)!!

        // Swiping the first row removes a.mp3 from both the queue and the list.
        callback.onSwiped(holder(0), ItemTouchHelper.START)
        idle()
        assertEquals(listOf("b.mp3", "c.mp3"), queue())
        assertEquals(listOf("b.mp3", "c.mp3"), shown())

        val dragged = holder(1)
        callback.onMove(list, dragged, holder(0))
        // The drag is ended with clearView, as releasing a touch would end it.
        callback.clearView(list, dragged)
        idle()
        assertEquals(listOf("c.mp3", "b.mp3"), queue())
        assertEquals(listOf("c.mp3", "b.mp3"), shown())

        val host = activity.supportFragmentManager.findFragmentById(R.id.samba_nav_host_fragment)!!
        // The view model is taken before clearing, because the emptied playlist closes the screen.
        val model = ViewModelProvider(host.childFragmentManager.primaryNavigationFragment!!)[PlaylistViewModel::class.java]
        shadowOf(activity).clickMenuItem(R.id.action_clear)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), queue())
        assertEquals(emptyList<String>(), shown())

        // The emptied playlist closed the screen; its view model no longer follows the playlist.
        activity.playSystem.addTracks(listOf(LocalTrack("d.mp3", 200, "/sdcard/Music/d.mp3")))
        idle()
        // -1 is the selected position the model still holds after the screen closed.
        assertEquals(-1, model.getSelectedPositionLive().value)
    }
}
