/*
 * Shows playlist entries as RecyclerView rows and keeps them in step with changes pushed from
 * PlaylistFragment. setPlayItems swaps in a new list and animates the difference through
 * PlaylistDiffCallback. selectPosition, refreshItem, refreshAll and setInRandomIndicator each
 * trigger a redraw for the rows their change affects. moveItem reorders the adapter's own copy
 * during a drag, before the fragment tells the view model. Row clicks go back to the fragment, and
 * TrackCacheStateRenderer picks the music icon's drawable.
 */
package com.dalteno.sambaplayer.ui.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.playlist.PlayItem
import logging.AppLog
import com.dalteno.sambaplayer.R
import utils.ElapsedTimer
import java.util.Collections

class PlayItemAdapter(
    private val fragment: PlaylistFragment,
    private val trackCacheStateRenderer: TrackCacheStateRenderer
) : RecyclerView.Adapter<PlayItemAdapter.PlayItemHolder>() {

    /**
     * The adapter's own copy of the list: setPlayItems replaces it and moveItem reorders it in
     * place.
     */
    private var playItems: List<PlayItem> = emptyList()
    private val secondaryTextColor: Int
    private val primaryTextColor: Int
    /**
     * When false, the in-random icon stays hidden on every row, whatever the item's isInRandomSet.
     */
    private var inRandomIndicator: Boolean = false
    /**
     * Adapter position of the row drawn with the play icon and primary color. -1 matches no row,
     * because positions start at 0.
     */
    private var selectedPosition: Int = -1

    init {
        secondaryTextColor = fragment.resources.getColor(android.R.color.secondary_text_dark)
        primaryTextColor = fragment.resources.getColor(android.R.color.primary_text_dark)
    }

    /**
     * Moves one item by swapping it with each neighbour in turn, so the items in between shift by
     * one. Example: from 1 to 3 swaps (1,2) then (2,3), which leaves the item at 3 and puts the
     * old 2 and 3 at 1 and 2. One notifyItemMoved then animates the single move.
     */
    fun moveItem(
        fromPosition: Int,
        toPosition: Int
    ) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(playItems, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(playItems, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onBindViewHolder(
        holder: PlayItemHolder,
        position: Int
    ) {
        AppLog.debug("Position: $position")
        val playItem = playItems[position]
        holder.displayNameView.text = playItem.track.name

        // Every unselected row resets both the icon and the color, because a recycled holder may
        // still carry the look of the row it showed before.
        if (selectedPosition == position) {
            holder.playIcon.visibility = View.VISIBLE
            holder.displayNameView.setTextColor(primaryTextColor)
        } else {
            holder.playIcon.visibility = View.GONE
            holder.displayNameView.setTextColor(secondaryTextColor)
        }
        holder.inRandomIcon.visibility = when {
            inRandomIndicator && playItem.isInRandomSet -> View.VISIBLE
            else -> View.GONE
        }
        // Reads adapterPosition when the click happens, not the bound position, so a row that has
        // shifted since binding reports where it is now.
        holder.itemView.setOnClickListener { fragment.onItemClicked(holder.adapterPosition) }

        val itemId = playItem.id.toString()
        // The view's tag and the loader's tag get the same id, letting it match a recycled view
        // against the item it was bound for.
        holder.musicIcon.tag = itemId

        // A track is fully cached when the cached length equals the total length, and then gets
        // the cached drawable. Anything else gets the remote one.
        trackCacheStateRenderer.bind(
            track = playItem.track,
            view = holder.musicIcon,
            tag = itemId
        ) { target, cachedLength, totalLength ->
            target.setImageResource(
                if (cachedLength == totalLength) R.drawable.file_music_cached
                else R.drawable.file_music_remote
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PlayItemHolder {
        val itemRow = LayoutInflater.from(parent.context)
            .inflate(R.layout.playitem_view, parent, false)
        return PlayItemHolder(itemRow)
    }

    /**
     * Redraws the old and new selected rows. Returns true only when the selection actually
     * changes, so the caller can act just on a change.
     */
    fun selectPosition(
        position: Int
    ): Boolean {
        if (position != selectedPosition) {
            val previous = selectedPosition
            selectedPosition = position
            notifyItemChanged(previous)
            notifyItemChanged(position)
            return true
        }
        return false
    }

    /**
     * Binary search on queueOrder gives the right position only while playItems is sorted by
     * queueOrder. A negative result means the item isn't shown, and nothing is redrawn.
     */
    fun refreshItem(
        playItem: PlayItem
    ) {
        val position = Collections.binarySearch(playItems, playItem,
                                                Comparator { item1, item2 -> item1.queueOrder.compareTo(item2.queueOrder) }
        )
        if (position >= 0)
            notifyItemChanged(position)
    }

    fun refreshAll() {
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Diffs the new copy against the old one so DiffUtil dispatches only inserts, removals, moves
     * and changes. Passing selectedPosition makes rows that enter or leave it redraw.
     */
    fun setPlayItems(
        playItems: List<PlayItem>
    ) {
        val timer = ElapsedTimer()
        val oldItems = this.playItems
        this.playItems = playItems.map { it }
        val diffResult = DiffUtil.calculateDiff(PlaylistDiffCallback(oldItems, this.playItems, selectedPosition))
        diffResult.dispatchUpdatesTo(this)
        AppLog.info("Visual Diff took: " + timer.elapsedMillis() + "ms")
    }

    fun setInRandomIndicator(
        value: Boolean
    ) {
        // Rebinds every row, and only on a real change, because the flag affects the icon on any
        // row.
        if (inRandomIndicator != value) {
            inRandomIndicator = value
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return playItems.size
    }

    class PlayItemHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val displayNameView: TextView = itemView.findViewById(R.id.displayName)
        val playIcon: ImageView = itemView.findViewById(R.id.iconPlay)
        val inRandomIcon: ImageView = itemView.findViewById(R.id.iconInRandom)
        val musicIcon: ImageView = itemView.findViewById(R.id.iconMusic)
    }
}
