/*
 * ItemTouchHelper callback that lets rows opt out of swiping and, for rows that can be swiped,
 * moves only their foreground view so whatever lies behind it shows through. getMovementFlags
 * decides which rows may move. The select, draw and clear hooks all cast to SwipeableRow and hand
 * its foreground to the default UI helper. A finished swipe is passed to the listener together
 * with the row's adapter position.
 */
package app.dravarex

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.jibble.core.jibbleframework.interfaces.RecyclerItemTouchHelperListener

/**
 * A row the swipe callback can move: its foreground slides, and only while swipeEnabled.
 */
interface SwipeableRow {
    val foreground: View
    val swipeEnabled: Boolean
}

class TeamMemberSwipeCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: RecyclerItemTouchHelperListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // viewHolder is null when a selection ends, so there is nothing to highlight then.
        if (viewHolder != null) {
            // Only a SwipeableRow can be selected: getMovementFlags gives 0 for any other
            // holder type, such as the loading row.
            val foreground = (viewHolder as SwipeableRow).foreground

            getDefaultUIUtil().onSelected(foreground)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Resets the foreground's translation once a swipe finishes or is cancelled.
        val foreground = (viewHolder as SwipeableRow).foreground
        getDefaultUIUtil().clearView(foreground)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Rows whose presenter does not allow swiping, and rows that are not SwipeableRows, cannot be
        // moved at all
        return if ((viewHolder as? SwipeableRow)?.swipeEnabled != true) {
            // Returning 0 means the helper never starts a swipe or drag on this row.
            0
        } else super.getMovementFlags(recyclerView, viewHolder)

    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float,
        actionState: Int, isCurrentlyActive: Boolean
    ) {
        val foreground = (viewHolder as SwipeableRow).foreground
        getDefaultUIUtil().onDraw(
            c, recyclerView, foreground, dX, dY,
            actionState, isCurrentlyActive
        )

    }

    override fun onChildDrawOver(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val foreground = (viewHolder as SwipeableRow).foreground
        getDefaultUIUtil().onDrawOver(
            c, recyclerView, foreground, dX, dY,
            actionState, isCurrentlyActive
        )
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition can be NO_POSITION if the row left the adapter before the swipe
        // completed.
        listener.onSwiped(viewHolder, direction, viewHolder.adapterPosition)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Not reached while the fragment creates this callback with drag directions of 0.
        return true
    }
}
