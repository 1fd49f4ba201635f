/*
 * Configures the single FirebaseRemoteConfig.getInstance() object that all callers share, and
 * returns before either asynchronous call completes.
 */
package app.remoteconfig

import android.content.Context
import com.dalteno.sambaplayer.remoteconfig.RemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * The app's remote config with its fetch settings applied; starts a fetch whose values become active.
 */
fun getRemoteConfig(context: Context): FirebaseRemoteConfig {
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().apply(RemoteConfigSettings()).build())
    // Not awaited, so until the fetch is activated, reads give defaults or earlier active values.
    remoteConfig.fetchAndActivate()
    return remoteConfig
}
