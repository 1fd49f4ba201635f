package com.dalteno.sambaplayer

import android.os.Bundle
import androidx.navigation.a_2
import androidx.navigation.q_2

class NavigationActions private constructor() {

    /**
     * The default matches cacheManagerAction, so both pass "cacheManager" when no section is
     * given.
     */
    private data class SettingsCacheManagerAction(
        // navigation argument
        val settingsSection: String? = "cacheManager"
    ) : q_2 {

        override fun b(): Int = R.id.action_global_settingsActivity_cacheManager

        override fun a() = Bundle().apply {
            // A null section is still stored under the key, so the key is always present.
            putString("settingsSection", settingsSection)
        }

        override fun toString(): String =
            "ActionGlobalSettingsActivityCacheManager(settingsSection=$settingsSection)"
    }

    companion object {
        fun welcomeAction(): q_2 {
            return a_2(R.id.action_global_welcomeFragment)
        }

        fun cacheManagerAction(settingsSection: String? = "cacheManager"): q_2 {
            return SettingsCacheManagerAction(settingsSection)
        }
    }
}
