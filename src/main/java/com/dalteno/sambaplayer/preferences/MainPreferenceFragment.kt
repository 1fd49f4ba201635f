/*
 * Shows the top-level settings screen from prefs_main and links three of its entries to
 * sub-screens through the navigation controller. Once the activity exists, it looks up each entry
 * by key. It sets summaries for the cache and usage-stats entries from their current state. It
 * then installs click listeners that run a navigate action and report the click as handled. The
 * safe calls skip any key that is missing from the XML.
 */
package com.dalteno.sambaplayer.preferences

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dalteno.sambaplayer.CacheManager
import com.dalteno.sambaplayer.R

class MainPreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_main, rootKey)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val controller = findNavController()

        findPreference<Preference>("cache_manager")?.run {
            // Example: when isSdCardCacheReady() is true, takeIf keeps memory_card; when it is
            // false, takeIf gives null and the elvis picks internal_memory.
            setSummary(R.string.memory_card.takeIf { CacheManager.isSdCardCacheReady() } ?: R.string.internal_memory)
            setOnPreferenceClickListener { navigateToCacheManager(it, controller) }
        }

        // The stored flag is read once here, so the summary shows the value held when the activity
        // was created, with false when the key is unset.
        val disableUsageStats = preferenceManager.sharedPreferences!!.getBoolean("disable_usage_stats", false)
        findPreference<Preference>("usage_stats")?.run {
            setSummary(R.string.disabled.takeIf { disableUsageStats } ?: R.string.enabled)
            setOnPreferenceClickListener { navigateToUsageStats(it, controller) }
        }
        findPreference<Preference>("player")?.run {
            setOnPreferenceClickListener { navigateToPlayer(it, controller) }
        }
    }

    private fun navigateToCacheManager(preference: Preference?, controller: NavController): Boolean {
        controller.navigate(R.id.action_mainPreferenceFragment_to_cacheManagerFragment)
        // Returning true marks the click as consumed, so the preference's own click handling does
        // not run.
        return true
    }

    private fun navigateToUsageStats(preference: Preference?, controller: NavController): Boolean {
        controller.navigate(R.id.action_mainPreferenceFragment_to_usageStatsPreferenceFragment)
        return true
    }

    private fun navigateToPlayer(preference: Preference?, controller: NavController): Boolean {
        controller.navigate(R.id.action_mainPreferenceFragment_to_playerPreferenceFragment)
        return true
    }
}
