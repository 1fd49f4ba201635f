/*
 * Reads the rating settings from Android resources once, at construction, and exposes them through
 * RatingConfig. Day counts are converted to milliseconds by multiplying with
 * DateUtils.DAY_IN_MILLIS, and the other values pass through unchanged.
 */
package rating

import android.content.Context
import android.text.format.DateUtils
import com.dalteno.sambaplayer.R

/**
 * Provides [RatingConfig] values from Android resources.
 */
class AppRaterConfig(context: Context) : RatingConfig {

    private val resources = context.resources

    override val isEnabled: Boolean =
        resources.getBoolean(R.bool.enabled)
    override val launchThreshold: Int =
        resources.getInteger(R.integer.launches_until_prompt)
    /**
     * Multiplying by a Long widens the Int day count, so 30 days gives 2,592,000,000 ms without
     * overflow.
     */
    override val firstDelayMillis: Long =
        (resources.getInteger(R.integer.days_until_prompt) * DateUtils.DAY_IN_MILLIS)
    override val remindIntervalMillis: Long =
        (resources.getInteger(R.integer.days_before_reminding) * DateUtils.DAY_IN_MILLIS)
    override val promptLimit: Int =
        resources.getInteger(R.integer.maximum_rating_prompts)
    override val retryLimit: Int =
        resources.getInteger(R.integer.maximum_setup_retries)
}
