/*
 * Shows the usage-statistics settings and ties the opt-out switch to Firebase Analytics collection
 * and to whether the statement entry is enabled. At creation, the statement's state is read from
 * default shared preferences under the switch's key. After that, the change listener keeps both in
 * step.
 */
package com.dalteno.sambaplayer.preferences

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalteno.sambaplayer.R

class UsageStatsPreferenceFragment : PreferenceFragmentCompat() {
    private var statementPreference: Preference? = null
    private var disableUsageStatsPreference: SwitchPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_usage_stats, rootKey)

        statementPreference = findPreference("statement")
        disableUsageStatsPreference = findPreference("disable_usage_stats")
        statementPreference?.run {
            isEnabled = !PreferenceManager.getDefaultSharedPreferences(disableUsageStatsPreference?.context!!)
                    .getBoolean(disableUsageStatsPreference?.key, false)
        }
        disableUsageStatsPreference?.run {
            setOnPreferenceChangeListener { preference, newValue ->
                onUsageStatsToggled(preference, newValue)
            }
        }
    }

    private fun onUsageStatsToggled(preference: Preference, newValue: Any?): Boolean {
        // The switch stores "disable", so enabled is its negation: a newValue of true gives
        // enabled = false.
        with(newValue as Boolean) {
            !this
        }.let { enabled ->
            statementPreference?.run { isEnabled = enabled }
            FirebaseAnalytics.getInstance(requireActivity()).apply {
                // Opt-out is logged before collection is turned off, and opt-in after it is turned
                // on, so each event is logged while collection is enabled.
                if (!enabled) logEvent("opt_out", null)
                setAnalyticsCollectionEnabled(enabled)
                if (enabled) logEvent("opt_in", null)
            }
        }
        // Returning true lets the switch persist its new value.
        return true
    }

}
