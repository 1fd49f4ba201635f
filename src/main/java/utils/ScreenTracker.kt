/*
 * Reports a screen-view analytics event for a fragment and records the fragment's simple class
 * name as the screen class.
 */
package utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics

object ScreenTracker {
    fun logScreenView(fragment: Fragment, analytics: FirebaseAnalytics) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, fragment.javaClass.simpleName)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
