package app.play

import android.os.Looper
import app.playback.PlaybackStore
import app.playback.RepeatShufflePrefs
import app.playlist.LocalTrack
import app.playlist.SmbTrack
import com.dalteno.sambaplayer.play.model.TrackUpdate.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaySystemTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /** Builds a PlaySystem the way the app's component does, on the "music_database" file and the preference files. */
    private fun newPlaySystem(): PlaySystem {
        val gson = PlayModule.provideGson()
        val dao = PlayModule.provideMusicDao(PlayModule.provideMusicDatabase(ctx))
        val system = PlaySystem(
            PlayQueueController(RepeatShufflePrefs(PlayModule.providePlayStore(ctx, gson)), dao, SystemRandomSource()),
            PlaybackStore(PlayModule.provideCurrentTrackStore(ctx, gson)))
        await(system) {}
        return system
    }

    /** Runs [op] and waits until the PlaySystem has published its result on the main thread. */
    private fun await(system: PlaySystem, op: () -> Unit) {
        var seen = 0
        val d1 = system.playlistSubject.subscribe { seen++ }
        val d2 = system.trackUpdateSubject.subscribe { seen++ }
        seen = 0
        op()
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (seen > 0 && system.playlistSubject.hasValue()) { d1.dispose(); d2.dispose(); return }
            Thread.sleep(10)
        }
        throw AssertionError("no update")
    }

    private fun names(system: PlaySystem) = system.playlistSubject.value!!.map { it.track.name }
    private fun current(system: PlaySystem) = system.trackUpdateSubject.value!!

    @Test
    fun playlistPlaysEditsAndIsRestoredFromRoom() {
        val first = newPlaySystem()
        assertEquals(true, first.emptyLiveData.value)

        await(first) { first.addTracks(listOf(
            SmbTrack("a.mp3", 100, "user", "pw", "music/a.mp3", "host", "127.0.0.1"),
            LocalTrack("b.mp3", 200, "/sdcard/Music/b.mp3"),
            SmbTrack("c.mp3", 300, null, null, "music/c.mp3", "host", "127.0.0.1"))) }
        assertEquals(listOf("a.mp3", "b.mp3", "c.mp3"), names(first))
        assertEquals(false, first.emptyLiveData.value)
        assertEquals(0, first.indexSubject.value)

        await(first) { first.playAt(2) }
        assertEquals("c.mp3", current(first).track!!.name)
        assertEquals(Action.START_PLAY_ALWAYS, current(first).action.peek())

        await(first) { first.forceNextAndNotify() }      // next from the last one wraps
        assertEquals(0, first.indexSubject.value)
        await(first) { first.previousAndNotify() }       // previous from the first one wraps back
        assertEquals(2, first.indexSubject.value)

        await(first) { first.moveTrackAndNotify(2, 0) }
        assertEquals(listOf("c.mp3", "a.mp3", "b.mp3"), names(first))
        assertEquals(0, first.indexSubject.value)
        await(first) { first.removeIndexes(listOf(1)) }
        assertEquals(listOf("c.mp3", "b.mp3"), names(first))

        assertTrue(first.toggleShuffle())
        assertTrue(first.toggleRepeat())
        assertFalse(first.toggleShuffle())
        assertTrue(first.isRepeatEnabled)

        val second = newPlaySystem()
        assertEquals(listOf("c.mp3", "b.mp3"), names(second))
        assertEquals(0, second.indexSubject.value)
        assertEquals("c.mp3", current(second).track!!.name)
        assertFalse(second.isShuffleEnabled)
        assertTrue(second.isRepeatEnabled)

        await(second) { second.clearPlaylistAndNotify() }  // clear playlist
        assertEquals(emptyList<String>(), names(second))
        assertEquals(Action.STOP_PLAY, current(second).action.peek())
        assertEquals(emptyList<String>(), names(newPlaySystem()))
    }
}
