/*
 * Declares typed key-value reads with caller-supplied defaults, and matching writes, for long,
 * int, boolean and nullable TrackDto values.
 */
package app.prefs

import app.dto.TrackDto

interface PreferenceStore {
    fun getLong(key: String, defaultValue: Long): Long
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putLong(key: String, value: Long)
    fun getObject(key: String, defaultValue: TrackDto?): TrackDto?
    fun getInt(key: String, defaultValue: Int): Int
    fun putBoolean(key: String, value: Boolean)
    fun putInt(key: String, value: Int)
    fun putObject(key: String, value: TrackDto?)
}
