/*
 * Shows the bookmark list in a RecyclerView and keeps its own copy of the current items. New lists
 * from the fragment are diffed against that copy by id and content. Drags reorder the copy
 * directly and swap ids so that each position keeps its id, and the fragment then saves the
 * changed range. Clicks on a row report its position back to the fragment.
 */
package com.dalteno.sambaplayer.browse.bookmarks.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalteno.sambaplayer.R
import app.bookmarks.Bookmark
import java.util.Collections

class BookmarksAdapter(private val bookmarksFragment: BookmarksFragment)
    : RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder>() {

    /**
     * Rows are read from here by position, and only setBookmarks and moveItem change it.
     */
    private val bookmarks = ArrayList<Bookmark>()

    class BookmarkViewHolder(view: View, bookmarksFragment: BookmarksFragment) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name)
        val detailView: TextView = view.findViewById(R.id.detail)
        val iconView: ImageView = view.findViewById(R.id.icon)
        init {
            view.setOnClickListener {
                // The holder's position is read at click time rather than bind time, so it stays
                // right after moves.
                bookmarksFragment.onBookmarkClick(adapterPosition)
            }
        }
    }

    // Swaps the items and their ids, so the ids keep following the list order.
    private fun swapItems(first: Int, second: Int) {
        Collections.swap(bookmarks, first, second)
        val tempId = bookmarks[first].bookmarkId
        bookmarks[first].bookmarkId = bookmarks[second].bookmarkId
        bookmarks[second].bookmarkId = tempId
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        // Moving by adjacent swaps shifts the items in between by one. Example: a move from 1 to 3
        // swaps (1,2) then (2,3), so the item at 1 lands at 3 and the items at 2 and 3 move up to
        // 1 and 2.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                swapItems(i, i + 1)
            }
        }
        else {
            for (i in fromPosition downTo (toPosition + 1)) {
                swapItems(i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    fun setBookmarks(newBookmarks: List<Bookmark>) {
        // The diff is computed against the old contents before they are replaced, and dispatched
        // afterwards, so item counts match the new list when the notifications arrive.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
            BookmarksDiffCallback(bookmarks, newBookmarks)
        )
        bookmarks.clear()
        bookmarks.addAll(newBookmarks)
        diffResult.dispatchUpdatesTo(this)
    }

    fun getBookmark(position: Int) : Bookmark = bookmarks[position]

    /**
     * Both ends are included, and the two positions may come in either order. Example: (4, 2)
     * gives subList(2, 5), which is positions 2 to 4. The result is a view of the adapter's list,
     * not a copy.
     */
    fun getBookmarksInRange(fromPosition: Int, toPosition: Int) = if (fromPosition <= toPosition) {
        bookmarks.subList(fromPosition, toPosition + 1)
    }
    else {
        bookmarks.subList(toPosition, fromPosition + 1)
    }

    override fun getItemCount(): Int = bookmarks.size

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        val bookmark = bookmarks[position]
        if (bookmark is Bookmark.Local) {
            holder.iconView.setImageResource(R.drawable.nav_device)
            holder.nameView.text = bookmark.name
            holder.detailView.text = bookmark.localPath
        }
        else if (bookmark is Bookmark.Smb) {
            val resources = holder.itemView.context.resources
            holder.iconView.setImageResource(R.drawable.nav_network)
            holder.nameView.text = resources.getString(R.string.folder_on_device, bookmark.name, bookmark.hostName)
            // Marks the share with "*" when a password or user is set.
            val credentialsMarker = if (bookmark.password.orEmpty().isNotEmpty()) {
                "*"
            }
            else if (bookmark.user.orEmpty().isNotEmpty()) {
                "*"
            }
            else {
                " "
            }
            holder.detailView.text = resources.getString(R.string.smb_folder_detail,
                    credentialsMarker, bookmark.hostIp, bookmark.smbPath)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bookmark_item, parent, false)
        return BookmarkViewHolder(view, bookmarksFragment)
    }

}
