/*
 * Decides whether ads may show from the stored VIP flag and whether playback has started. setVip
 * and onPlaybackStart both hand the outcome to updateShowAds, which writes showAds only when it
 * changes.
 */
package ads

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds the VIP state, as the billing results set it, and kept across restarts in preferences.
 * Ads show only without VIP, and only once playback has started.
 */
class AdsControl(context: Context) {
    private val prefs = context.getSharedPreferences("ads_control", Context.MODE_PRIVATE)
    private val vipData = MutableLiveData(prefs.getBoolean("vip", false))
    private val showAdsData = MutableLiveData(false)
    /**
     * Never reset, so once playback has started a later setVip(false) turns showAds on at once.
     */
    private var playbackStarted = false

    val vipStatus: LiveData<Boolean> = vipData
    val showAds: LiveData<Boolean> = showAdsData

    fun setVip(vip: Boolean) {
        prefs.edit().putBoolean("vip", vip).apply()
        vipData.value = vip
        updateShowAds(playbackStarted && !vip)
    }

    fun onPlaybackStart() {
        playbackStarted = true
        // A null VIP value counts as not VIP.
        updateShowAds(vipData.value != true)
    }

    // Observers hear only a change, so each one adds at most one banner.
    private fun updateShowAds(show: Boolean) {
        if (showAdsData.value != show) showAdsData.value = show
    }
}
