package app.play

import app.playback.RepeatShufflePrefs
import app.playlist.LocalTrack
import com.dalteno.sambaplayer.play.model.TrackUpdate.Action
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PlayQueueControllerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val gson = PlayModule.provideGson()
    private val dao = PlayModule.provideMusicDao(PlayModule.provideMusicDatabase(ctx))

    /** Draws 0.5, 0.1, 0.9 over and over, so three items shuffle to the order 2nd, 1st, 3rd. */
    private val random = object : RandomSource {
        private var i = 0
        override fun next() = doubleArrayOf(0.5, 0.1, 0.9)[i++ % 3]
    }

    private fun controller(vararg names: String) =
        PlayQueueController(RepeatShufflePrefs(PlayModule.providePlayStore(ctx, gson)), dao, random).apply {
            if (rebuildPlayer() == null) createPlayer()
            if (names.isNotEmpty()) appendTracks(names.map { LocalTrack(it, 1, "/music/$it") })
        }

    /** Room refuses the main thread; the app runs the controller on an IO thread too. */
    private fun offMain(block: () -> Unit) {
        try { Executors.newSingleThreadExecutor().submit(block).get() } catch (e: ExecutionException) { throw e.cause!! }
    }

    private fun PlayQueueController.step(action: () -> Action) = action() to currentTrack()?.name

    @Test
    fun sequentialPlayStopsAtTheEndUnlessRepeatAndRemovingThePlayingItemMovesOn() = offMain {
        val queue = controller("a", "b", "c")
        assertEquals(listOf(Action.START_PLAY_IF_PLAYING to "a", Action.START_PLAY_IF_PLAYING to "b",
            Action.START_PLAY_IF_PLAYING to "c", Action.STOP_PLAY to "a"),
            List(4) { queue.step(queue::nextAction) })
        assertEquals(Action.START_PLAY_IF_PLAYING to "c", queue.step(queue::previousAction)) // user previous loops
        queue.setRepeat(true)
        assertEquals(Action.START_PLAY_IF_PLAYING to "a", queue.step(queue::nextAction))
        queue.skipToIndex(1)
        assertEquals(Action.START_PLAY_IF_PLAYING to "c", queue.step { queue.removeTracks(listOf(1)) })
    }

    @Test
    fun shufflePlaysEachOnceThenStopsAndPreviousWalksTheHistoryAlsoAfterRestore() = offMain {
        val queue = controller("a", "b", "c")
        queue.setShuffle(true)
        assertEquals(listOf(Action.START_PLAY_IF_PLAYING to "b", Action.START_PLAY_IF_PLAYING to "a",
            Action.START_PLAY_IF_PLAYING to "c", Action.STOP_PLAY to "b"),
            List(4) { queue.step(queue::nextAction) })
        assertEquals(Action.START_PLAY_IF_PLAYING to "c", queue.step(queue::previousAction))

        val restored = controller()
        assertEquals(true, restored.isShuffle())
        assertEquals("c", restored.currentTrack()?.name)
        assertEquals(Action.START_PLAY_IF_PLAYING to "a", restored.step(restored::previousAction))
        assertEquals(Action.START_PLAY_IF_PLAYING to "c", restored.step(restored::forceNextAction))
    }
}
