package com.dalteno.sambaplayer.preferences

import androidx.navigation.NavDirections
import com.dalteno.sambaplayer.ActivityNavigation
import com.dalteno.sambaplayer.ui.main.SambaActivityScreen

class ScreenNavGraphFactory {
    companion object {
        /**
         * Only delegates to ActivityNavigation and keeps no state of its own.
         */
        fun createGraph(screen: SambaActivityScreen): NavDirections = ActivityNavigation.sambaActivityAction(screen)
    }
}
