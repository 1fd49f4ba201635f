/*
 * Supplies navigation actions for the welcome screen and the settings cache-manager section. Only
 * the settings action carries an argument, the section name.
 */
package com.dalteno.sambaplayer

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class NavigationActions private constructor() {

    private data class SettingsCacheManagerAction(
        // navigation argument
        val settingsSection: String? = "cacheManager"
    ) : NavDirections {

        override val actionId: Int get() = R.id.action_global_settingsActivity_cacheManager

        override val arguments get() = Bundle().apply {
            putString("settingsSection", settingsSection)
        }

        override fun toString(): String =
            "ActionGlobalSettingsActivityCacheManager(settingsSection=$settingsSection)"
    }

    companion object {
        /**
         * No arguments travel with this action, so an action-only direction is enough.
         */
        fun welcomeAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_welcomeFragment)
        }

        /**
         * If omitted, the section defaults to "cacheManager". A null value is put under
         * "settingsSection" as a null string.
         */
        fun cacheManagerAction(settingsSection: String? = "cacheManager"): NavDirections {
            return SettingsCacheManagerAction(settingsSection)
        }
    }
}
