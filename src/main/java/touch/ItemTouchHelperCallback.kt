package touch

import android.content.res.Resources
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag up or down to reorder, swipe sideways to dismiss. Each step of a drag is reported with
 * onItemMoving; on release the whole move (first from, last to) is reported once with onItemMoved.
 */
class ItemTouchHelperCallback(
    private val listener: Listener,
    resources: Resources
) : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
    ItemTouchHelper.START or ItemTouchHelper.END
) {

    interface Listener {
        fun onItemMoving(fromPosition: Int, toPosition: Int)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemDismissed(position: Int)
    }

    private var dragFrom = RecyclerView.NO_POSITION
    private var dragTo = RecyclerView.NO_POSITION

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (dragFrom == RecyclerView.NO_POSITION) dragFrom = from
        dragTo = to
        listener.onItemMoving(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        listener.onItemDismissed(viewHolder.bindingAdapterPosition)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (dragFrom != RecyclerView.NO_POSITION && dragFrom != dragTo) {
            listener.onItemMoved(dragFrom, dragTo)
        }
        dragFrom = RecyclerView.NO_POSITION
        dragTo = RecyclerView.NO_POSITION
    }
}
