/*
 * Robolectric test of UpdateChecker with remote thresholds set relative to the app's own version
 * code. Below the required threshold it starts PleaseUpdateActivity with no escape, and below only
 * the suggested one it allows escape. At both thresholds it starts nothing, and a minimum interval
 * holds the next check back until the main looper clock has moved that far.
 */
package update

import android.content.Intent
import android.os.Looper
import androidx.core.content.pm.PackageInfoCompat
import app.remoteconfig2.RemoteConfigHolder
import app.remoteconfig2.RemoteConfigWrapper
import com.dalteno.sambaplayer.AppHost.withRemoteValues
import com.dalteno.sambaplayer.update.PleaseUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @Test
    fun versionBelowTheRemoteThresholdsStartsTheUpdateScreen() {
        val app = RuntimeEnvironment.getApplication()
        val version = PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
        val checker = UpdateChecker(app, RemoteConfigWrapper(RemoteConfigHolder.createRemoteConfig()))
        // Each call sets the remote values, runs one check and takes the next started intent,
        // which Robolectric removes from its queue, so a later call never sees an earlier intent.
        fun check(values: String): Intent? {
            withRemoteValues(values) { RemoteConfigHolder.createRemoteConfig() }
            checker.checkForUpdates()
            return shadowOf(app).nextStartedActivity
        }

        val required = check("require_update_below_version=${version + 1}")!!
        assertEquals(PleaseUpdateActivity::class.java.name, required.component!!.className)
        assertFalse(required.getBooleanExtra("ALLOW_ESCAPE", true))
        assertTrue(check("require_update_below_version=$version\nsuggest_update_below_version=${version + 1}")!!
            .getBooleanExtra("ALLOW_ESCAPE", false))
        // A version code equal to the threshold is not below it, so neither screen starts.
        assertNull(check("require_update_below_version=$version\nsuggest_update_below_version=$version"))

        // Within the configured interval since the last check, nothing is checked.
        val due = "min_update_check_interval_sec=3600\nrequire_update_below_version=${version + 1}"
        assertNull(check(due))
        // Exactly the 3600 seconds set above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertEquals(PleaseUpdateActivity::class.java.name, check(due)!!.component!!.className)
    }
}
