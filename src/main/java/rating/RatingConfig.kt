package rating

/** Configuration for app rating behavior. */
interface RatingConfig {
    /**
     * The two Long values are milliseconds. The rest are counts or a switch.
     */
    val launchThreshold: Int
    val remindIntervalMillis: Long
    val isEnabled: Boolean
    val promptLimit: Int
    val retryLimit: Int
    val firstDelayMillis: Long
}
