package timesheetday

import android.view.LayoutInflater
import android.view.ViewGroup
import actionlog.LoadingViewHolder
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.LoadingPresenter
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailCellPresenter

/**
 * The day's time entries, or the loading row the presenter shows while they are fetched.
 */
class TimesheetDayDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var presenterContainer = PresenterContainer()

    fun showContainer(container: PresenterContainer) {
        presenterContainer = container
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val presenter = presenterContainer.presenterAtFirstSection(position)
        return if (presenter is TimesheetDayDetailCellPresenter) TIME_ENTRY_CELL else LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TIME_ENTRY_CELL -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.timesheet_day_detail_cell_view_holder, parent, false))
                .run { TimesheetDayDetailCellViewHolder(this) }
            else -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.loading_view_holder, parent, false))
                .run { LoadingViewHolder(this) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val presenter = presenterContainer.presenterAtFirstSection(position)

        when (getItemViewType(position)) {
            TIME_ENTRY_CELL -> {
                val cellHolder = holder as TimesheetDayDetailCellViewHolder
                val cellPresenter = presenter as TimesheetDayDetailCellPresenter
                // The holder takes the presenter first, so its swipe setting is known before the
                // data is pushed into it.
                cellHolder.setPresenter(cellPresenter)
                cellPresenter.setUI(cellHolder)
                cellPresenter.loadData()
            }

            LOADING -> (presenter as LoadingPresenter).loadNextPage()
        }
    }

    override fun getItemCount(): Int {
        return presenterContainer.numberOfItemsInFirstSection
    }

    companion object {
        private const val TIME_ENTRY_CELL = 0
        private const val LOADING = 1
    }
}
