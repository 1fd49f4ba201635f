/*
 * Measures milliseconds since construction on the monotonic elapsed-realtime clock, which includes
 * time spent asleep.
 */
package utils

import android.os.SystemClock

class ElapsedTimer {
    private val startTime = SystemClock.elapsedRealtime()
    fun elapsedMillis() = SystemClock.elapsedRealtime() - startTime
}
