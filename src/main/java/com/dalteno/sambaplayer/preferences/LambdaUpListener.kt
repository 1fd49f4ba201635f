/*
 * Adapts a Kotlin lambda to AppBarConfiguration's up-navigation fallback and returns whatever the
 * lambda returns.
 */
package com.dalteno.sambaplayer.preferences

import androidx.navigation.ui.AppBarConfiguration

class LambdaUpListener(private val callback: () -> Boolean): AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean {
        return callback()
    }
}
