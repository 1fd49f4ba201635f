/*
 * Builds a Firebase Remote Config instance for the app singleton, after first logging the
 * companion's identity hash in hex between asterisks.
 */
package app.remoteconfig2

import com.dalteno.sambaplayer.SambaApp
import logging.AppLog
import app.remoteconfig.getRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

abstract class RemoteConfigHolder {

    companion object {
        fun createRemoteConfig(): FirebaseRemoteConfig {
            AppLog.log("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
            return getRemoteConfig(SambaApp.getInstance())
        }
    }
}
