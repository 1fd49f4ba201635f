package com.dalteno.sambaplayer.remoteconfig

import x6.d_2

internal class RemoteConfigSettings : (d_2) -> Unit {
    /**
     * One hour: 60 * 60 = 3600 seconds between fetches.
     */
    private val fetchGuardSeconds = 60 * 60L

    override fun invoke(settings: d_2) {
        val seconds = fetchGuardSeconds
        if (seconds < 0L) {
            throw IllegalArgumentException(
                "Minimum interval between fetches has to be a non-negative number. " + seconds +
                    " is an invalid argument"
            )
        }
        settings.a = seconds
    }
}
