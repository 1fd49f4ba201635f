/*
 * Shows a three-button rating dialog over the resumed activity. Lifecycle callbacks registered in
 * init keep activity pointing at that activity, and showPrompt builds the dialog there. The rate
 * button marks the app rated and opens the store URL; the other two hand off to
 * quatalor.Quatalor.getRater().
 */
package frontend

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dalteno.quatalor.prefs.AndroidPrefs
import com.dalteno.sambaplayer.R

/**
 * Shows the rating dialog (rate / later / never) over the activity in front; with none in front
 * there is no prompt.
 */
class AndroidRatingFrontend(private val context: Context) : RatingFrontend {
    /**
     * Null before any activity resumes after this object is made, and between a pause and the next
     * resume.
     */
    private var activity: Activity? = null
    private var dialog: AlertDialog? = null

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(a: Activity) { activity = a }
            // Cleared only if the paused activity is the tracked one, so a pause arriving after
            // another activity resumed does not drop the newer one.
            override fun onActivityPaused(a: Activity) { if (activity === a) activity = null }
            override fun onActivityCreated(a: Activity, state: Bundle?) = Unit
            override fun onActivityStarted(a: Activity) = Unit
            override fun onActivityStopped(a: Activity) = Unit
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(a: Activity) = Unit
        })
    }

    override fun showPromptIfEligible() {
        // Only a dialog still showing blocks a new one; otherwise showPrompt runs, and it still
        // needs a resumed activity.
        if (dialog?.isShowing != true) showPrompt()
    }

    override fun showPrompt() {
        val host = activity ?: return
        val appTitle = context.getString(R.string.quatalor_app_title)
        dialog = AlertDialog.Builder(host)
            .setTitle(context.getString(R.string.quatalor_rate_title, appTitle))
            .setMessage(context.getString(R.string.quatalor_rate_message, appTitle))
            .setPositiveButton(R.string.quatalor_rate) { _, _ -> rate(host) }
            .setNeutralButton(R.string.quatalor_rate_later) { _, _ -> quatalor.Quatalor.getRater().recordLaunchTime() }
            .setNegativeButton(R.string.quatalor_rate_never) { _, _ -> quatalor.Quatalor.getRater().markDismissed() }
            .show()
    }

    private fun rate(host: Activity) {
        // isRated is saved before the store is launched, so it stays true even when no app can
        // open the URL.
        AndroidPrefs(context).isRated = true
        val url = String.format(context.getString(R.string.quatalor_market_url), context.packageName)
        try {
            host.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            logging.AppLog.e("Cannot launch app store! (not installed?)")
        }
    }
}
