/*
 * Sets a one-hour minimum fetch interval on a Firebase Remote Config settings builder. As a
 * function type, it can be passed wherever a lambda that configures the builder is expected.
 */
package com.dalteno.sambaplayer.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

internal class RemoteConfigSettings : (FirebaseRemoteConfigSettings.Builder) -> Unit {
    /**
     * 60 * 60 = 3600 seconds, one hour between fetches.
     */
    private val fetchGuardSeconds = 60 * 60L

    override fun invoke(settings: FirebaseRemoteConfigSettings.Builder) {
        if (fetchGuardSeconds < 0L) {
            throw IllegalArgumentException(
                "Minimum interval between fetches has to be a non-negative number. " + fetchGuardSeconds +
                    " is an invalid argument"
            )
        }
        settings.minimumFetchIntervalInSeconds = fetchGuardSeconds
    }
}
