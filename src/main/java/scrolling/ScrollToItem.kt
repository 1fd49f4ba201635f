package scrolling

import androidx.recyclerview.widget.RecyclerView

/**
 * Brings the item at position into view; an item already visible stays where it is.
 */
fun RecyclerView.scrollToItem(position: Int) = scrollToPosition(position)
