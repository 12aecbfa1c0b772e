package timesheet

import actionlog.CellOrLoadingAdapter
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.presenters.TimesheetCellPresenter

/**
 * The week's day cells, or the single loading row the presenter shows while a week is fetched.
 */
class TimesheetCellAdapter : CellOrLoadingAdapter<TimesheetCellPresenter, TimesheetCellViewHolder>(
    TimesheetCellPresenter::class.java, R.layout.timesheet_cell_view_holder, ::TimesheetCellViewHolder
) {

    /**
     * Runs on every bind, so a recycled holder's presenter carries the current index. loadData
     * comes last because it writes into the holder.
     */
    override fun bindCell(holder: TimesheetCellViewHolder, presenter: TimesheetCellPresenter, position: Int) {
        // tapped() selects the day by this index.
        presenter.position = position
        holder.setPresenter(presenter)
        presenter.setUI(holder)
        presenter.loadData()
    }
}
