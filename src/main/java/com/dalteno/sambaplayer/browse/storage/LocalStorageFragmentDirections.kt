/*
 * Supplies the argument-free navigation action from local storage to the local browser screen
 * through a companion factory, since the class cannot be instantiated.
 */
package com.dalteno.sambaplayer.browse.storage

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalteno.sambaplayer.R

class LocalStorageFragmentDirections private constructor() {
    companion object {
        fun actionToLocalBrowserFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_localStorageFragment_to_localBrowserFragment)
        }
    }
}
