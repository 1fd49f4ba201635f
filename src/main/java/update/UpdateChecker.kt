package update

import android.content.Context
import android.os.SystemClock
import androidx.core.content.pm.PackageInfoCompat
import app.remoteconfig2.RemoteConfigWrapper
import com.dalteno.sambaplayer.update.PleaseUpdateActivity

/**
 * Compares the app's version code with the remote config thresholds: below the required one the
 * update screen cannot be left, below the suggested one it can. Checks at most once per interval.
 */
class UpdateChecker(private val context: Context, private val remoteConfig: RemoteConfigWrapper) {
    private var lastCheck: Long? = null

    fun checkForUpdates() {
        val now = SystemClock.elapsedRealtime()
        if (lastCheck?.let { now - it < remoteConfig.getMinUpdateCheckIntervalMs() } == true) return
        lastCheck = now
        val versionCode = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        if (versionCode < remoteConfig.getRequireUpdateBelowVersion()) PleaseUpdateActivity.start(context, false)
        else if (versionCode < remoteConfig.getSuggestUpdateBelowVersion()) PleaseUpdateActivity.start(context, true)
    }
}
