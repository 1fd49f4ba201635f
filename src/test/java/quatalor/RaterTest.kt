/*
 * Robolectric test that takes one Quatalor rater through its whole cycle: no prompt until the
 * launch, event and day conditions are all met, a "later" answer that holds the next prompt back
 * until the reminder interval has passed since the last launch, and a "never" answer after which
 * no new prompt appears. Time is moved by shifting the timestamps stored in AndroidPrefs rather
 * than the clock.
 */
package quatalor

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dalteno.quatalor.prefs.AndroidPrefs
import org.junit.Assert.assertNotSame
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

@RunWith(RobolectricTestRunner::class)
class RaterTest {
    @Test
    fun promptShowsOnceTheConfiguredLaunchesEventsAndDaysAreReachedLaterWaitsTheReminderIntervalAndNeverEndsIt() {
        val app = RuntimeEnvironment.getApplication()
        // A new process: the rating singleton follows this test's application.
        Quatalor::class.java.getDeclaredField("rater").apply { isAccessible = true }.set(null, null)
        Quatalor.init(app)
        val rater = Quatalor.getRater()
        val prefs = AndroidPrefs(app)
        val day = 24 * 3600 * 1000L
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Prompts are compared by identity: when the latest dialog is unchanged, no new prompt was
        // shown.
        fun prompt() = ShadowDialog.getLatestDialog() as AlertDialog?
        fun tap(button: Int) {
            prompt()!!.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        repeat(3) { rater.incrementUseCount() }  // three earlier launches
        repeat(7) { rater.recordSignificantEvent() }  // events reached, days not yet
        assertNull(prompt())
        // First use three days earlier meets the day condition, so the next event shows the
        // prompt.
        prefs.firstUseTime -= 3 * day
        rater.recordSignificantEvent()
        val first = prompt()!!
        assertTrue(first.isShowing)

        tap(DialogInterface.BUTTON_NEUTRAL)  // "later": not again before the reminder interval
        rater.recordSignificantEvent()
        assertSame(first, prompt())
        // Moving the last launch one day back is enough here to pass the reminder interval.
        prefs.lastLaunchTime -= day
        rater.recordSignificantEvent()
        assertNotSame(first, prompt())

        tap(DialogInterface.BUTTON_NEGATIVE)  // "never"
        val last = prompt()
        prefs.lastLaunchTime -= day
        rater.recordSignificantEvent()
        assertSame(last, prompt())
    }
}
