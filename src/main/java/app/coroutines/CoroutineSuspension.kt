/*
 * Exposes the standard coroutine suspension marker through a static accessor that Java code can
 * call as a plain static method.
 */
package app.coroutines

import kotlin.coroutines.intrinsics.CoroutineSingletons

internal class CoroutineSuspension internal constructor() : CoroutineSuspensionBase() {
    companion object {
        @JvmStatic
        fun getCOROUTINE_SUSPENDED(): Any {
            return CoroutineSingletons.COROUTINE_SUSPENDED
        }
    }
}
