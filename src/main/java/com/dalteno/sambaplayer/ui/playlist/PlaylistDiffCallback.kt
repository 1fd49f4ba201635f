/*
 * Tells DiffUtil how an old and a new playlist differ. Rows match by item id, and a matched row
 * counts as changed when its track differs or its selected state flips. Example: with
 * selectedPosition 2, an item moving from old 2 to new 3 compares true with false, so it is
 * redrawn.
 */
package com.dalteno.sambaplayer.ui.playlist

import androidx.recyclerview.widget.DiffUtil
import app.playlist.PlayItem

class PlaylistDiffCallback(
    private val oldList: List<PlayItem>,
    private val newList: List<PlayItem>,
    private val selectedPosition: Int
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    // A row also changes when it moves into or out of the selected position
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].track == newList[newItemPosition].track &&
                (oldItemPosition == selectedPosition) == (newItemPosition == selectedPosition)
    }
}
