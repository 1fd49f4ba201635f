/*
 * Shows player settings from pref_player and keeps a doze-mode whitelist switch in step with the
 * system's battery-optimization state. The switch is looked up once at creation. On Android M and
 * later, onStart refreshes it and makes it visible; on older versions onStart hides it. onStop
 * hides it again, so it appears only while the fragment is started. Clicking it opens the system
 * settings screen rather than changing any value itself.
 */
package com.dalteno.sambaplayer.preferences

import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.getSystemService
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.dalteno.sambaplayer.R

class PlayerPreferenceFragment : PreferenceFragmentCompat() {
    private var dozeModeWhitelist: SwitchPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_player, rootKey)

        dozeModeWhitelist = findPreference("doze_mode_whitelist")
    }

    override fun onStart() {
        super.onStart()

        // Battery optimization whitelisting only exists from Android M on
        dozeModeWhitelist?.let { switch ->
            SDK_INT.takeIf { it >= Build.VERSION_CODES.M }?.run {
                val context = requireContext()
                val powerMgr = context.getSystemService<PowerManager>()!!
                // The checked state mirrors whether this package is already exempt. onStart runs
                // again on return from the settings screen, so a change made there is picked up.
                powerMgr.isIgnoringBatteryOptimizations(context.packageName).also { isWhitelisted ->
                    switch.isChecked = isWhitelisted
                    switch.setOnPreferenceClickListener { openBatteryOptimizationSettings(it) }
                    switch.isVisible = true
                }
            } ?: run {
                switch.isVisible = false
            }
        }

    }

    override fun onStop() {
        dozeModeWhitelist?.run { isVisible = false }
        super.onStop()
    }

    private fun openBatteryOptimizationSettings(preference: Preference?): Boolean {
        startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        return true
    }
}
