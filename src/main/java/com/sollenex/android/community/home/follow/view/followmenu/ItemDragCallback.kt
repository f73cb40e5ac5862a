/*
 * Lets a RecyclerView's items be reordered by long-press drag, keeps items tagged "hold" in place,
 * and reports each move and the end of each drag to a listener. getMovementFlags and onMove both
 * read the tag stored under key Int.MIN_VALUE. As a result, a hold item can neither start a drag
 * nor be displaced by one.
 */
package com.sollenex.android.community.home.follow.view.followmenu

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class ItemDragCallback(
    onItemDragListener: OnItemDragListener
) : ItemTouchHelper.Callback() {

    private var listener: OnItemDragListener? = onItemDragListener

    interface OnItemDragListener {
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onDragEnd()
    }

    /**
     * The swipe flags are zero, so there is no swipe to handle here.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val layoutManager = recyclerView.layoutManager

        // Items tagged "hold" cannot be dragged.
        val dragFlags = if (viewHolder.itemView.getTag(Int.MIN_VALUE)?.equals("hold") == true) {
            0
        } else {
            // Grid layouts place items side by side, so they get all four directions; other
            // layouts get vertical movement only.
            if (layoutManager is GridLayoutManager || layoutManager is StaggeredGridLayoutManager) {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
        }

        val swipeFlags = 0

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // A move is refused when either item is tagged hold, so a hold item keeps its slot.
        if (viewHolder.itemView.getTag(Int.MIN_VALUE)?.equals("hold") == true ||
                target.itemView.getTag(Int.MIN_VALUE)?.equals("hold") == true) {
            return false
        }
        // Passes adapter positions as they are at this step. A single drag can produce many calls,
        // one per swap.
        listener?.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView runs once the dragged item is released, so onDragEnd follows the last
        // onItemMoved of that drag.
        listener?.onDragEnd()
    }
}
