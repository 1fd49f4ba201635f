/*
 * Derives an "open" flag for the navigation drawer from its slide offset and asks the activity to
 * rebuild its options menu each time that flag flips. onDrawerSlide is the only callback that
 * acts. The activity can read the flag or overwrite it directly.
 */
package com.dalteno.sambaplayer.ui.main

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Listener in charge of updating the action bar items depending on the drawer state.
 */
class SambaDrawerListener(private val activity: SambaActivity) : DrawerLayout.DrawerListener {
    private var drawerOpen = false

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // The flag changes only across the 0.1 offset, so the menu is invalidated once per
        // crossing, not on every slide event. For example, 0.05 leaves a closed state alone, 0.2
        // opens it, and an offset of exactly 0.1 changes nothing either way.
        if (!drawerOpen && slideOffset > 0.1f) {
            drawerOpen = true
            activity.invalidateOptionsMenu()
        } else if (drawerOpen && slideOffset < 0.1f) {
            drawerOpen = false
            activity.invalidateOptionsMenu()
        }
    }

    override fun onDrawerStateChanged(newState: Int) { /* UNUSED */
    }

    override fun onDrawerOpened(drawerView: View) { /* UNUSED */
    }

    override fun onDrawerClosed(drawerView: View) { /* UNUSED */
    }

    fun setDrawerOpen(drawerOpen: Boolean) {
        this.drawerOpen = drawerOpen
    }

    fun isDrawerOpen() = drawerOpen
}
