/*
 * Implements the preference store on a private Android SharedPreferences file chosen by name, and
 * stores TrackDto objects as Gson JSON strings. Each write opens its own editor and applies it
 * asynchronously, so consecutive puts are committed separately.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.dto.TrackDto
import com.google.gson.Gson

class SharedPreferenceStore(
    name: String,
    context: Context,
    private val gson: Gson
) : PreferenceStore {

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun getLong(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    override fun getObject(key: String, defaultValue: TrackDto?): TrackDto? {
        // The raw string is read with a null default so that a missing key can be told apart; any
        // stored JSON is handed to Gson rather than falling back to the default.
        val json = preferences.getString(key, null)
        return if (json == null) defaultValue else gson.fromJson(json, TrackDto::class.java)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    override fun putObject(key: String, value: TrackDto?) {
        // Writing null stores a null string, which SharedPreferences treats as removing the key,
        // so a later getObject returns the caller's default.
        val json = if (value == null) null else gson.toJson(value, TrackDto::class.java)
        preferences.edit().putString(key, json).apply()
    }
}
