package app.remoteconfig2

import logging.AppLog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

abstract class RemoteConfigHolder {

    companion object {
        fun createRemoteConfig(): FirebaseRemoteConfig {
            // Logs the companion's identity hash in hex, wrapped in asterisks.
            AppLog.log("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
            return FirebaseRemoteConfig.getInstance()
        }
    }
}
