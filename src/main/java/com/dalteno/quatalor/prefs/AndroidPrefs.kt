/*
 * Each property of the rating state reads its own key on every get and writes it on every set,
 * defaulting to 0, 0L or false when the key is absent. Nothing is held in the object itself.
 * getSharedPreferences returns one shared instance per file name, so every AndroidPrefs in the
 * process sees the same values.
 */
package com.dalteno.quatalor.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * [RatingPrefs] kept in the app's SharedPreferences file "quatalor".
 */
class AndroidPrefs(context: Context) : RatingPrefs {
    private val prefs = context.getSharedPreferences("quatalor", Context.MODE_PRIVATE)

    /**
     * apply() updates the in-memory values at once and writes the file in the background, so a get
     * right after a set already returns the new value.
     */
    private fun edit(block: SharedPreferences.Editor.() -> Unit) = prefs.edit().apply(block).apply()

    override var versionCode: Int
        get() = prefs.getInt("version_code", 0)
        set(value) = edit { putInt("version_code", value) }
    override var useCount: Int
        get() = prefs.getInt("use_count", 0)
        set(value) = edit { putInt("use_count", value) }
    override var significantEventCount: Int
        get() = prefs.getInt("significant_event_count", 0)
        set(value) = edit { putInt("significant_event_count", value) }
    override var isRated: Boolean
        get() = prefs.getBoolean("rated", false)
        set(value) = edit { putBoolean("rated", value) }
    override var isDeclined: Boolean
        get() = prefs.getBoolean("declined", false)
        set(value) = edit { putBoolean("declined", value) }
    override var lastLaunchTime: Long
        get() = prefs.getLong("last_launch_time", 0L)
        set(value) = edit { putLong("last_launch_time", value) }
    override var firstUseTime: Long
        get() = prefs.getLong("first_use_time", 0L)
        set(value) = edit { putLong("first_use_time", value) }
}
