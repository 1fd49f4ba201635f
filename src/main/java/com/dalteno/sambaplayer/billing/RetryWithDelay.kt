/*
 * Runs a block on the main thread after a delay. The delay is taken from a list indexed by how
 * many retries have been scheduled, and the class gives up once maxRetries is reached.
 */
package com.dalteno.sambaplayer.billing

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import logging.AppLog
import java.util.concurrent.TimeUnit

class RetryWithDelay(
    private val maxRetries: Int = 20,
    private val delayList: List<Long> = listOf(
        1L,
        1L,
        2L,
        5L,
        10L,
        30L,
        60L,
        5L * 60L
    )
) {

    private var retryCount: Int = 0

    fun reset() {
        retryCount = 0
    }

    /**
     * The count grows when a retry is scheduled, not when it runs, and reset does not cancel a
     * timer already set. With the defaults, calls 1 to 8 wait 1, 1, 2, 5, 10, 30, 60 and 300
     * seconds, calls 9 to 20 wait 300 seconds, and call 21 only logs.
     */
    fun retry(code: () -> Unit) {
        if (retryCount >= maxRetries) {
            AppLog.debug("Giving up after $retryCount retries.")
        } else {
            // Once the list runs out, the last delay is used for every further retry.
            val nextDelay =
                delayList[if (retryCount < delayList.size) retryCount else delayList.size - 1]

            AppLog.debug("Retry #$retryCount in: $nextDelay sec")
            Observable
                .timer(nextDelay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { code.invoke() }

            retryCount += 1
        }
    }
}
