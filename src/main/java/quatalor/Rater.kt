package quatalor

import clock.Clock
import com.dalteno.quatalor.prefs.RatingPrefs
import frontend.RatingFrontend
import rating.RatingConfig

class Rater(
    private val frontend: RatingFrontend,
    private val resources: RatingConfig,
    private val prefs: RatingPrefs,
    private val clock: Clock
) {
    init {
        val currentVersion = -1
        val lastVersion = prefs.versionCode
        // On a version change only useCount and versionCode reset; rated, declined, event count
        // and timestamps carry over.
        if (currentVersion != lastVersion) {
            prefs.useCount = 0
            prefs.versionCode = currentVersion
        }
    }

    /**
     * Checks all rating conditions and shows the rating prompt if needed.
     *
     * The prompt will be shown only if:
     * - The user has not already rated or declined
     * - The launch threshold has been met
     * - The interval for reminders has passed
     * - Either the use count has reached the reminder retry limit, or it has
     *   reached the prompt limit and the minimum time since first use has passed
     */
    private fun maybePrompt() {
        // Has the user already rated the app?
        if (prefs.isRated) {
            return
        }

        // Has the user declined to rate the app?
        if (prefs.isDeclined) {
            return
        }

        // Check launch threshold
        if (prefs.significantEventCount < resources.launchThreshold) {
            return
        }

        // Check interval for reminders
        if (
            prefs.lastLaunchTime > 0 &&
            clock.currentTimeMillis() < prefs.lastLaunchTime + resources.remindIntervalMillis
        ) {
            // Reached only when a launch was recorded (nonzero time) and the reminder interval
            // since it has not yet passed.
            return
        }

        // Check use count against reminder retry limit
        val retryLimit = resources.retryLimit
        // True only for retryLimit >= 1 and useCount >= retryLimit, e.g. limit 3 with 5 uses; a
        // limit of 0 disables this branch.
        if (retryLimit in 1..prefs.useCount) {
            frontend.showPromptIfEligible()
            return
        }

        // Check use count and minimum time between first use and prompt
        if (
            prefs.useCount >= resources.promptLimit &&
            clock.currentTimeMillis() >= prefs.firstUseTime + resources.firstDelayMillis
        ) {
            // For example, promptLimit 10 with 12 uses still waits until firstDelayMillis has
            // passed since the first significant event.
            frontend.showPromptIfEligible()
        }
    }

    /**
     * Records the time of the app's launch (last use).
     */
    fun recordLaunchTime() {
        prefs.lastLaunchTime = clock.currentTimeMillis()
    }

    /**
     * Marks the user as having declined to rate the app.
     */
    fun markDismissed() {
        prefs.isDeclined = true
    }

    /**
     * Marks the user as having clicked the rate button.
     */
    fun onRateClicked() {
        // isRated is set first so maybePrompt returns early from now on.
        prefs.isRated = true
        frontend.showPrompt()
    }

    /**
     * Increments the use count, but only if the config is NOT enabled.
     */
    fun incrementUseCount() {
        if (resources.isEnabled) {
            return
        }
        prefs.useCount++
    }

    /**
     * Records a significant event and may show the rating dialog.
     * If the config is enabled, asks the frontend to show the prompt right away.
     * Otherwise increments count and checks prompt logic.
     */
    fun recordSignificantEvent() {
        // When enabled, counters and firstUseTime stay untouched and maybePrompt is bypassed.
        if (resources.isEnabled) {
            frontend.showPromptIfEligible()
            return
        }
        prefs.significantEventCount++
        if (prefs.firstUseTime == 0L) {
            prefs.firstUseTime = clock.currentTimeMillis()
        }
        // The count is raised before checking, so the event that reaches launchThreshold can
        // already prompt.
        maybePrompt()
    }

    /**
     * Shows the rating prompt immediately, regardless of conditions.
     */
    fun showPromptNow() {
        frontend.showPrompt()
    }

    companion object {
        private val TAG = Rater::class.java.simpleName
    }
}
