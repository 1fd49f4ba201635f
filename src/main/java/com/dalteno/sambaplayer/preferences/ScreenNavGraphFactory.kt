package com.dalteno.sambaplayer.preferences

import androidx.navigation.NavDirections
import com.dalteno.sambaplayer.PlaybackRepository
import com.dalteno.sambaplayer.ui.main.SambaActivityScreen

class ScreenNavGraphFactory {
    companion object {
        /**
         * Only delegates to PlaybackRepository and keeps no state of its own.
         */
        fun createGraph(screen: SambaActivityScreen): NavDirections = PlaybackRepository.createScreenConfiguration(screen)
    }
}
