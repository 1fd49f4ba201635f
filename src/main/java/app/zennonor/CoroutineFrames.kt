/*
 * Provides a static hook that accepts a coroutine frame and does nothing with it.
 */
package app.zennonor

import kotlin.coroutines.Continuation

internal object CoroutineFrames {
    @JvmStatic
    fun probeCoroutineCreated(frame: Continuation<*>) {
        // Intentionally empty hook.
    }
}
