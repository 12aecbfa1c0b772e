/*
 * Shows the first section of a PresenterContainer as a list, with one inflated row per item, and
 * binds each row's ChangeHistoryCellPresenter to its holder. Until setPresenterContainer is
 * called, an empty container is used. Each call replaces the whole container and rebinds every
 * visible row.
 */
package changehistory

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.ChangeHistoryCellPresenter

class ChangeHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var presenterContainer: PresenterContainer = PresenterContainer()

    override fun getItemCount(): Int = presenterContainer.getNumberOfItemsInFirstSection().toInt()

    fun setPresenterContainer(presenterContainer: PresenterContainer) {
        this.presenterContainer = presenterContainer
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every item in the first section must be a ChangeHistoryCellPresenter; any other type
        // makes this cast throw.
        val presenter = presenterContainer.presenterAtFirstSection(position) as ChangeHistoryCellPresenter
        (holder as ChangeHistoryCellHolder).apply {
            this.presenter = presenter
            // setUI comes before loadData so that the data the presenter loads is pushed into this
            // holder's views.
            presenter.setUI(this)
            presenter.loadData()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.change_history_view_holder, parent, false)
        return ChangeHistoryCellHolder(view)
    }
}
