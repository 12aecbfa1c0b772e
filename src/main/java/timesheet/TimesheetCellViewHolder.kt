/*
 * Renders one weekday cell of the timesheet grid. TimesheetCellAdapter gives it the presenter
 * through setPresenter and then registers it as the presenter's TimesheetCellUI. The presenter
 * then pushes the texts, the selected-day indicator and the date color back into it.
 */
package timesheet

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.interfaces.TimesheetCellUI
import io.jibble.core.jibbleframework.presenters.TimesheetCellPresenter

/**
 * One day cell of the weekly timesheet, driven by a TimesheetCellPresenter.
 */
class TimesheetCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), TimesheetCellUI {
    /**
     * Replaced on every bind; the click listener reads it at tap time, so a recycled holder
     * forwards taps to the presenter it was last bound to.
     */
    private var presenter: TimesheetCellPresenter? = null

    init {
        // Taps before a presenter is bound do nothing.
        itemView.setOnClickListener { presenter?.tapped() }
    }

    fun setPresenter(cellPresenter: TimesheetCellPresenter) {
        this.presenter = cellPresenter
    }

    override fun showDateText(text: String) {
        itemView.findViewById<TextView>(R.id.timesheetCellDateText).text = text
    }

    override fun showDayText(text: String) {
        itemView.findViewById<TextView>(R.id.timesheetCellDayText).text = text
    }

    override fun showTimeText(text: String) {
        itemView.findViewById<TextView>(R.id.timesheetCellTimeText).text = text
    }

    /**
     * The presenter passes the day's indicator, 1 for the selected day and 0 for the others.
     */
    override fun showCurrentDayIndicator(visibility: Int) {
        // INVISIBLE keeps the indicator's space in the layout, so selected and unselected cells
        // line up; any value other than 1 hides it.
        itemView.findViewById<View>(R.id.timesheetCellCurrentDayIndicator).visibility =
            if (visibility == 1) View.VISIBLE else View.INVISIBLE
    }

    override fun updateDateColors(color: Int) {
        // Same rule as the indicator: 1 gives the current-day color, and 0 or any other value
        // gives the primary text color.
        val colorRes = if (color == 1) R.color.lists_current_day_indicator else R.color.lists_text_primary
        itemView.findViewById<TextView>(R.id.timesheetCellDateText)
            .setTextColor(ContextCompat.getColor(itemView.context, colorRes))
    }
}
