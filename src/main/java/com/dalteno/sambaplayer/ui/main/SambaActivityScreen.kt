/*
 * Screens that SambaActivity can be asked to open through intent extras.
 */
package com.dalteno.sambaplayer.ui.main

enum class SambaActivityScreen
{
    None,

    BrowseCache,
}
