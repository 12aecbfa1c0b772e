package timesheetday

import actionlog.CellOrLoadingAdapter
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailCellPresenter

/**
 * The day's time entries, or the loading row the presenter shows while they are fetched.
 */
class TimesheetDayDetailAdapter :
    CellOrLoadingAdapter<TimesheetDayDetailCellPresenter, TimesheetDayDetailCellViewHolder>(
        TimesheetDayDetailCellPresenter::class.java, R.layout.timesheet_day_detail_cell_view_holder,
        ::TimesheetDayDetailCellViewHolder
    ) {

    /**
     * Another name for setPresenterContainer; the container replaces all rows.
     */
    fun showContainer(container: PresenterContainer) = setPresenterContainer(container)

    override fun bindCell(
        holder: TimesheetDayDetailCellViewHolder, presenter: TimesheetDayDetailCellPresenter, position: Int
    ) {
        // The holder takes the presenter first, so its swipe setting is known before the data is
        // pushed into it.
        holder.setPresenter(presenter)
        presenter.setUI(holder)
        // loadData comes last because it writes into the holder set as UI above.
        presenter.loadData()
    }
}
