package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper

internal object MainHandlers {
    // Null if creating the main-thread dispatcher fails
    private val mainHandler: HandlerDispatcher? = runCatching {
        // Async handler on the main looper. Any exception during creation leaves mainHandler null.
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    /**
     * Creates handler from the given looper.
     * If [async] is true and platform supports it, the resulting handler will be asynchronous.
     */
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // A synchronous handler is used when async is not requested, or below API 16 where it is
        // not attempted.
        if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return Handler(looper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28+ has the static Handler.createAsync, invoked reflectively with a null
            // receiver.
            return Handler::class.java.getDeclaredMethod(
                    "createAsync", Looper::class.java
            )(null, looper) as Handler
        }
        // API 16–27: the three-argument constructor, where true makes the handler asynchronous.
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.java
            )
        } catch (ignored: NoSuchMethodException) {
            // Fall back to a synchronous handler
            return Handler(looper)
        }
        return constructor.newInstance(looper, null, true)
    }
}
