/*
 * Supplies the argument-free navigation action from the network scan screen to the share browser
 * screen through a companion factory, since the class cannot be instantiated.
 */
package com.dalteno.sambaplayer.browse.network

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalteno.sambaplayer.R

class ScanNetworkFragmentDirections private constructor() {
    companion object {
        fun actionToShareBrowserFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_scanNetworkFragment_to_shareBrowserFragment)
        }
    }
}
