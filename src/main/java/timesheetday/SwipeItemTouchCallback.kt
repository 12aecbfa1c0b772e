package timesheetday

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.jibble.core.jibbleframework.interfaces.RecyclerItemTouchHelperListener

/**
 * Swipe callback for the day detail list. Only the row's foreground moves, so the delete layer
 * behind it shows through as the row slides. Loading rows and rows whose presenter does not allow
 * swiping cannot be moved.
 */
class SwipeItemTouchCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: RecyclerItemTouchHelperListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder is TimesheetDayDetailCellViewHolder) {
            getDefaultUIUtil().onSelected(viewHolder.foreground)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is TimesheetDayDetailCellViewHolder) {
            getDefaultUIUtil().clearView(viewHolder.foreground)
        }
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return if (viewHolder !is TimesheetDayDetailCellViewHolder || !viewHolder.swipeEnabled) {
            0
        } else super.getMovementFlags(recyclerView, viewHolder)
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float,
        actionState: Int, isCurrentlyActive: Boolean
    ) {
        val foreground = (viewHolder as TimesheetDayDetailCellViewHolder).foreground
        getDefaultUIUtil().onDraw(
            c, recyclerView, foreground, dX, dY,
            actionState, isCurrentlyActive
        )
    }

    override fun onChildDrawOver(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val foreground = (viewHolder as TimesheetDayDetailCellViewHolder).foreground
        getDefaultUIUtil().onDrawOver(
            c, recyclerView, foreground, dX, dY,
            actionState, isCurrentlyActive
        )
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        listener.onSwiped(viewHolder, direction, viewHolder.adapterPosition)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Drag directions are passed as 0, so this is never reached.
        return true
    }
}
