/*
 * Feeds a RecyclerView from a PresenterContainer, showing each presenter in the container's first
 * section as one row. Presenters of either cell class get a team-member row, and any other
 * presenter gets a loading row. Binding a team-member row wires the holder and its presenter to
 * each other, while binding a loading row asks that presenter for the next page. A new container
 * replaces the old one whole and redraws every row.
 */
package app.dravarex

import android.view.LayoutInflater
import android.view.ViewGroup
import actionlog.LoadingViewHolder
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.LoadingPresenter
import io.jibble.core.jibbleframework.presenters.TeamMembersCellPresenter
import io.jibble.core.jibbleframework.presenters.DravaRexCellPresenter

class DravaRexAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var presenterContainer = PresenterContainer()

    /**
     * Compares exact classes, so a subclass of either cell presenter falls through to LOADING; for
     * example, a LoadingPresenter at position 5 yields 1.
     */
    override fun getItemViewType(position: Int): Int {
        val presenter = presenterContainer.presenterAtFirstSection(position)

        return if (presenter::class.java == DravaRexCellPresenter::class.java) {
            TEAM_MEMBER_CELL
        } else if (presenter::class.java == TeamMembersCellPresenter::class.java) {
            TEAM_MEMBER_CELL
        } else {
            LOADING
        }
    }

    /**
     * The adapter keeps no copy of the rows, so every count, type and bind reads the container set
     * here.
     */
    fun setPresenterContainer(container: PresenterContainer) {
        presenterContainer = container
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val presenter = presenterContainer.presenterAtFirstSection(position)

        when (getItemViewType(position)) {

            TEAM_MEMBER_CELL -> {
                val teamHolder = holder as DravaRexViewHolder
                // Casts to DravaRexCellPresenter even when the type came from
                // TeamMembersCellPresenter; that only works if one class extends the other.
                val teamPresenter = presenter as DravaRexCellPresenter
                teamHolder.bindPresenter(teamPresenter)
                // setUI runs before loadData, so the presenter already has this holder as its UI
                // when it starts loading.
                teamPresenter.setUI(teamHolder)
                teamPresenter.loadData()
            }

            // Binding the loading row is what requests more data, so the next page loads once that
            // row is bound for display.
            LOADING -> (presenter as LoadingPresenter).loadNextPage()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            // Any type other than TEAM_MEMBER_CELL, not only LOADING, falls to the loading layout
            // below.
            TEAM_MEMBER_CELL -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.team_timesheets_view_holder, parent, false))
                .run { DravaRexViewHolder(this) }
            else -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.loading_view_holder, parent, false))
                .run { LoadingViewHolder(this) }
        }
    }

    override fun getItemCount(): Int {
        // toInt narrows the container's count to the Int that RecyclerView expects.
        return presenterContainer.numberOfItemsInFirstSection.toInt()
    }

    companion object {
        private val TEAM_MEMBER_CELL = 0
        private val LOADING = 1
    }
}
