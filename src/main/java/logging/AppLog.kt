/*
 * Several names share each Timber level (debug, verbose, info, warn and error), and the two
 * throwable methods log at error; nothing appears unless a Timber tree is planted. @JvmStatic lets
 * Java call them as static methods.
 */
package logging

import timber.log.Timber

/**
 * The app's log, over Timber. Messages with arguments are String.format patterns.
 */
object AppLog {
    /**
     * Timber formats only when args are given, so a message containing % with no args is logged as
     * written.
     */
    @JvmStatic fun log(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun d(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun verbose(message: String, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun info(message: String, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun warning(message: String, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun e(message: String, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun error(message: String, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun exception(t: Throwable) = Timber.e(t)
    @JvmStatic fun logError(t: Throwable) = Timber.e(t)
}
