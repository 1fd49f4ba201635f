package com.dalteno.sambaplayer.browse.browser

import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.ui.main.SambaActivity

/** The browser screen the activity shows. */
fun browseScreen(activity: SambaActivity) =
    activity.supportFragmentManager.findFragmentById(R.id.samba_nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as BrowseFragment

/** A tap on an item of the screen's action mode, as its action bar would deliver it. */
fun BrowseFragment.tapActionItem(id: Int) = actionMode!!.menu.performIdentifierAction(id, 0)
