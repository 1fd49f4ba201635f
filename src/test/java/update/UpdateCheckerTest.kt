package update

import android.content.Intent
import android.os.Looper
import androidx.core.content.pm.PackageInfoCompat
import app.remoteconfig2.RemoteConfigWrapper
import com.dalteno.sambaplayer.update.PleaseUpdateActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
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
    private val config = FirebaseRemoteConfig.getInstance()

    @After
    fun clearConfig() = config.setDefaultsAsync(emptyMap())

    @Test
    fun versionBelowTheRemoteThresholdsStartsTheUpdateScreen() {
        val app = RuntimeEnvironment.getApplication()
        val version = PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
        val checker = UpdateChecker(app, RemoteConfigWrapper(config))
        fun check(values: Map<String, Any>): Intent? {
            config.setDefaultsAsync(values)
            checker.checkForUpdates()
            return shadowOf(app).nextStartedActivity
        }

        val required = check(mapOf("require_update_below_version" to version + 1))!!
        assertEquals(PleaseUpdateActivity::class.java.name, required.component!!.className)
        assertFalse(required.getBooleanExtra("ALLOW_ESCAPE", true))
        assertTrue(check(mapOf("require_update_below_version" to version, "suggest_update_below_version" to version + 1))!!
            .getBooleanExtra("ALLOW_ESCAPE", false))
        assertNull(check(mapOf("require_update_below_version" to version, "suggest_update_below_version" to version)))

        // Within the configured interval since the last check, nothing is checked.
        val due = mapOf("min_update_check_interval_sec" to 3600, "require_update_below_version" to version + 1)
        assertNull(check(due))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertEquals(PleaseUpdateActivity::class.java.name, check(due)!!.component!!.className)
    }
}
