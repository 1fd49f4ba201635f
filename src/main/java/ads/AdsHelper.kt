/*
 * Sizes and lays out the banner frame: getAdSize picks an adaptive size from the screen width,
 * setupBanner reserves that height, and applyRemoteConfig may add top padding.
 */
package ads

import android.app.Activity
import android.widget.FrameLayout
import app.remoteconfig2.RemoteConfigWrapper
import com.google.android.gms.ads.AdSize

object AdsHelper {
    /** An adaptive banner as wide as the screen. */
    fun getAdSize(activity: Activity): AdSize {
        val metrics = activity.resources.displayMetrics
        // Width in dp, truncated: 1080 px at density 2.75 is 392.7, passed as 392.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metrics.widthPixels / metrics.density).toInt())
    }

    /** Keeps the banner's height in the frame, so the screen does not jump when an ad arrives. */
    fun setupBanner(activity: Activity, adFrame: FrameLayout, adSize: AdSize) {
        adFrame.minimumHeight = adSize.getHeightInPixels(activity)
    }

    /** The remote config may set a separator height above the banner (0 keeps none). */
    fun applyRemoteConfig(activity: Activity, remoteConfig: RemoteConfigWrapper, adFrame: FrameLayout) {
        // toInt truncates, so 0.3 dp at density 2 gives 0 px and the padding is left unchanged.
        val separator = (remoteConfig.adSeparatorHeightOverrideDp * activity.resources.displayMetrics.density).toInt()
        if (separator > 0) adFrame.setPadding(0, separator, 0, 0)
    }
}
