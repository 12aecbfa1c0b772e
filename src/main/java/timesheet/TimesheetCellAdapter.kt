package timesheet

import android.view.LayoutInflater
import android.view.ViewGroup
import actionlog.LoadingViewHolder
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.LoadingPresenter
import io.jibble.core.jibbleframework.presenters.TimesheetCellPresenter

/**
 * The week's day cells, or the single loading row the presenter shows while a week is fetched.
 */
class TimesheetCellAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var presenterContainer = PresenterContainer()

    fun setPresenterContainer(container: PresenterContainer) {
        presenterContainer = container
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val presenter = presenterContainer.presenterAtFirstSection(position)
        return if (presenter is TimesheetCellPresenter) DAY_CELL else LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            DAY_CELL -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.timesheet_cell_view_holder, parent, false))
                .run { TimesheetCellViewHolder(this) }
            else -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.loading_view_holder, parent, false))
                .run { LoadingViewHolder(this) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val presenter = presenterContainer.presenterAtFirstSection(position)

        when (getItemViewType(position)) {
            DAY_CELL -> {
                val cellHolder = holder as TimesheetCellViewHolder
                val cellPresenter = presenter as TimesheetCellPresenter
                // tapped() selects the day by this index.
                cellPresenter.position = position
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
        const val DAY_CELL = 0
        const val LOADING = 1
    }
}
