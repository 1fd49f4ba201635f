/*
 * Wraps a Firebase Remote Config instance with typed getters for update thresholds and ad
 * settings, and each getter reads the value fresh on every access. The wrapper logs production
 * mode once when it is constructed. It also exposes a subject for publishing boolean update events
 * to subscribers.
 */
package app.remoteconfig2

import logging.AppLog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.rxjava3.subjects.PublishSubject

class RemoteConfigWrapper(private val remoteConfig: FirebaseRemoteConfig) {
    init {
        logProductionMode()
    }

    private fun logProductionMode() {
        AppLog.log("Production Mode.")
    }


    val updatesSubject: PublishSubject<Boolean> = PublishSubject.create()
    fun getMinUpdateCheckIntervalMs(): Long {
        // The config holds this value in seconds; for example, 300 becomes 300000 ms.
        return remoteConfig.getLong("min_update_check_interval_sec") * 1000
    }

    fun getRequireUpdateBelowVersion(): Long {
        return remoteConfig.getLong("require_update_below_version")
    }

    fun getSuggestUpdateBelowVersion(): Long {
        return remoteConfig.getLong("suggest_update_below_version")
    }

    val isAdsDisabled: Boolean
        get() = remoteConfig.getBoolean("disable_ads")
    val adUnitIdOverride: String
        get() = remoteConfig.getString("ad_unit_id_override")
    val adSeparatorHeightOverrideDp: Double
        get() = remoteConfig.getDouble("ad_separator_height_override_dp")
}
