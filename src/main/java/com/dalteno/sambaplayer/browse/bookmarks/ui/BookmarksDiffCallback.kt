/*
 * Tells DiffUtil that two bookmarks are the same item when their ids match, and unchanged when
 * they are equal. DiffUtil asks about contents only for pairs already matched by id.
 */
package com.dalteno.sambaplayer.browse.bookmarks.ui

import androidx.recyclerview.widget.DiffUtil
import app.bookmarks.Bookmark

class BookmarksDiffCallback(private val oldList: List<Bookmark>,
                       private val newList: List<Bookmark>)
    : DiffUtil.Callback()
{
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].bookmarkId == newList[newItemPosition].bookmarkId
    }
}
