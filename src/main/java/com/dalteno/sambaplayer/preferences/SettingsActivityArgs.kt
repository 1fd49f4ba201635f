/*
 * Holds the optional settingsSection argument and rebuilds it from a Bundle, giving null when the
 * key is absent.
 */
package com.dalteno.sambaplayer.preferences

import android.os.Bundle
import androidx.navigation.NavArgs

data class SettingsActivityArgs(
        val settingsSection: String? = null
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SettingsActivityArgs {
            // Sets the class loader so that values read from the bundle resolve against this app's
            // classes.
            bundle.classLoader = SettingsActivityArgs::class.java.classLoader
            val __settingsSection : String?
            if (bundle.containsKey("settingsSection")) {
                __settingsSection = bundle.getString("settingsSection")
            } else {
                __settingsSection = null
            }
            return SettingsActivityArgs(__settingsSection)
        }
    }
}
