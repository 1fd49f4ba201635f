/*
 * Builds two retry schedules for RetryWithDelay, with delays in seconds. The short one matches the
 * RetryWithDelay defaults. The long one repeats the early delays and allows 25 tries, so tries 18
 * to 25 each wait 300 seconds.
 */
package com.dalteno.sambaplayer.billing

object RetryPolicies {

    fun shortRetryPolicy(): RetryWithDelay {
        return RetryWithDelay(
            delayList = listOf(
                1L,
                1L,
                2L,
                5L,
                10L,
                30L,
                60L,
                5L * 60L
            ),
            maxRetries = 20
        )
    }

    fun longRetryPolicy(): RetryWithDelay {
        return RetryWithDelay(
            delayList = listOf(
                1L, 1L, 1L,
                2L, 2L, 2L,
                5L, 5L, 5L,
                10L, 10L, 10L,
                30L, 30L,
                60L, 60L,
                5L * 60
            ),
            maxRetries = 25
        )
    }
}
