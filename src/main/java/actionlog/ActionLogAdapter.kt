/*
 * Shows a flat list of presenters, taken from the first section of a PresenterContainer, as
 * RecyclerView rows. Each position's presenter class picks one of three row types: team action,
 * section header or loading. Binding links holder and presenter both ways and then asks the
 * presenter to load its data. A loading row at any position other than 0 asks its presenter for
 * the next page, so scrolling to the end pulls more data. The adapter also answers
 * StickyHeaderDecoration: section rows count as headers, and the decoration asks here which header
 * covers a given position.
 */
package actionlog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.ActionLogSectionPresenter
import io.jibble.core.jibbleframework.presenters.LoadingPresenter
import io.jibble.core.jibbleframework.presenters.TeamActionPresenter

class ActionLogAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderListener {

    /**
     * When this is null, the item count is 0 and every view-type lookup falls back to the loader
     * type.
     */
    private var presenters: PresenterContainer? = PresenterContainer()
    private var loadFirst = false

    /**
     * viewType comes from getItemViewType, so any code it does not map to a known row gets the
     * loading layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_TEAM_ACTION -> TeamActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.team_action_view_holder, parent, false))
        VIEW_TYPE_ACTION_LOG_SECTION -> ActionLogSectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.action_log_section_view_holder, parent, false))
        else -> LoadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.loading_view_holder, parent, false))
    }

    fun setPresenterContainer(container: PresenterContainer) {
        this.presenters = container
        // The whole list is rebound because the new container may differ at every position.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemPresenter = presenters?.presenterAtFirstSection(position)
        when (getItemViewType(position)) {
            VIEW_TYPE_TEAM_ACTION -> bindTeamAction(holder, itemPresenter)
            VIEW_TYPE_ACTION_LOG_SECTION -> bindActionLogSection(holder, itemPresenter)
            else -> if (position != 0) {
                bindLoading(itemPresenter)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val itemPresenter = presenters?.presenterAtFirstSection(position)
        return if (itemPresenter != null) {
            // Exact class equality is used rather than `is`, so a subclass of TeamActionPresenter
            // would map to VIEW_TYPE_LOADER.
            when (itemPresenter.javaClass) {
                TeamActionPresenter::class.java -> VIEW_TYPE_TEAM_ACTION
                ActionLogSectionPresenter::class.java -> VIEW_TYPE_ACTION_LOG_SECTION
                else -> VIEW_TYPE_LOADER
            }
        } else {
            VIEW_TYPE_LOADER
        }
    }

    override fun getItemCount(): Int {
        return presenters?.numberOfItemsInFirstSection ?: 0
    }

    private fun bindLoading(presenter: Any?) {
        // This expects the presenter at this position to be a LoadingPresenter; the unchecked cast
        // throws otherwise.
        val loadingPresenter = presenter as LoadingPresenter
        loadingPresenter.loadNextPage()
    }

    private fun bindActionLogSection(holder: RecyclerView.ViewHolder, presenter: Any?) {
        val actionLogSectionViewHolder = holder as ActionLogSectionViewHolder
        val actionLogSectionPresenter = presenter as ActionLogSectionPresenter
        actionLogSectionViewHolder.setPresenter(actionLogSectionPresenter)
        // The presenter gets its UI before loadData so that it has a view to push results into.
        actionLogSectionPresenter.setUI(actionLogSectionViewHolder)
        actionLogSectionPresenter.loadData()
    }

    private fun bindTeamAction(holder: RecyclerView.ViewHolder, presenter: Any?) {
        val teamActionHolder = holder as TeamActionViewHolder
        val teamActionPresenter = presenter as TeamActionPresenter
        teamActionHolder.setPresenter(teamActionPresenter)
        teamActionPresenter.setUI(teamActionHolder)
        teamActionPresenter.loadData(loadFirst)
    }

    override fun isHeaderPosition(itemPosition: Int): Boolean {
        val itemPresenter = presenters?.presenterAtFirstSection(itemPosition)
        // True only when the row's presenter is exactly an ActionLogSectionPresenter.
        return itemPresenter != null &&
                itemPresenter.javaClass != TeamActionPresenter::class.java &&
                itemPresenter.javaClass == ActionLogSectionPresenter::class.java
    }

    /**
     * Walks back from the given position to the nearest header at or above it. For example, with
     * headers at 0 and 5, position 7 gives 5. It returns 0 when no header is found.
     */
    override fun findHeaderPosition(itemPosition: Int): Int {
        var headerPosition = itemPosition
        do {
            if (this.isHeaderPosition(headerPosition)) {
                return headerPosition
            }
            headerPosition -= 1
        } while (headerPosition >= 0)
        return 0
    }

    override fun bindHeader(header: View, headerPosition: Int) {
        val itemPresenter = presenters?.presenterAtFirstSection(headerPosition)
        // Only section rows write a title; for any other position the inflated header is left as
        // inflated.
        if (getItemViewType(headerPosition) == VIEW_TYPE_ACTION_LOG_SECTION) {
            val actionLogSectionPresenter = itemPresenter as ActionLogSectionPresenter
            header.findViewById<TextView>(R.id.sectionHeaderTitle).text = actionLogSectionPresenter.headerTitle
        }
    }

    override fun getHeaderLayoutRes(itemPosition: Int): Int {
        // Every header uses the section row layout, so the drawn overlay matches a real section
        // row.
        return R.layout.action_log_section_view_holder
    }

    companion object {
        const val VIEW_TYPE_LOADER = 1
        const val VIEW_TYPE_TEAM_ACTION = 0
        const val VIEW_TYPE_ACTION_LOG_SECTION = 2
    }
}
