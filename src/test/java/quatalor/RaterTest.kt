package quatalor

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import clock.Clock
import com.dalteno.quatalor.prefs.AndroidPrefs
import frontend.AndroidRatingFrontend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rating.AppRaterConfig

@RunWith(RobolectricTestRunner::class)
class RaterTest {
    @Test
    fun promptShowsOnceTheConfiguredLaunchesEventsAndDaysAreReached() {
        val app = RuntimeEnvironment.getApplication()
        var now = 1_000_000L
        val clock = object : Clock { override fun currentTimeMillis() = now }
        fun start() = Rater(AndroidRatingFrontend(app), AppRaterConfig(app), AndroidPrefs(app), clock)

        start().run { repeat(3) { incrementUseCount() } }  // three earlier launches
        val rater = start()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()

        repeat(7) { rater.recordSignificantEvent() }  // events reached, days not yet
        assertNull(ShadowDialog.getLatestDialog())
        now += 3 * 24 * 3600 * 1000L
        rater.recordSignificantEvent()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()  // "never"
        shadowOf(Looper.getMainLooper()).idle()
        rater.recordSignificantEvent()
        assertSame(dialog, ShadowDialog.getLatestDialog() as Dialog)
        assertFalse(dialog.isShowing)
    }
}
