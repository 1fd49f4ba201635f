package com.dalteno.sambaplayer.browse.bookmarks.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalteno.sambaplayer.R

class BookmarksFragmentDirections {

    companion object {

        /**
         * Directions from Bookmarks to a local folder.
         */
        fun toLocalBrowser(): NavDirections =
            ActionOnlyNavDirections(R.id.action_bookmarksFragment_to_localBrowserFragment)

        /**
         * Directions from Bookmarks to a network folder.
         */
        fun toShareBrowser(): NavDirections =
            ActionOnlyNavDirections(R.id.action_bookmarksFragment_to_shareBrowserFragment)

    }

}
