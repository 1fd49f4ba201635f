package com.dalteno.quatalor.prefs

/**
 * Abstraction over stored rating preferences.
 */
interface RatingPrefs {
    /** Version code for which the counters were recorded. */
    var versionCode: Int

    /** Number of recorded uses. */
    var useCount: Int

    /** Number of significant events recorded. */
    var significantEventCount: Int

    /** Whether the user has already rated this app. */
    var isRated: Boolean

    /** Whether the user has explicitly declined rating. */
    var isDeclined: Boolean

    /** Timestamp (milliseconds) of the last app launch. */
    var lastLaunchTime: Long

    /** Timestamp (milliseconds) of the first app use. */
    var firstUseTime: Long
}
