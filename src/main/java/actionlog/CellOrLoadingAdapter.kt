/*
 * Each position is read from the same container three times: getItemViewType picks the row type,
 * onCreateViewHolder inflates a row for that type, and onBindViewHolder casts the presenter again.
 * setPresenterContainer is the only way to swap the data, and it redraws every row. Subclasses
 * supply only bindCell, and they get a holder already built by cellHolder from cellLayout.
 */
package actionlog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.LoadingPresenter

/**
 * Rows of a presenter container's first section: one cell per presenter of the cell class, or the
 * loading row, whose binding asks the LoadingPresenter for the next page.
 */
abstract class CellOrLoadingAdapter<P, H : RecyclerView.ViewHolder>(
    private val cellClass: Class<P>,
    private val cellLayout: Int,
    private val cellHolder: (View) -> H
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var presenterContainer = PresenterContainer()

    fun setPresenterContainer(container: PresenterContainer) {
        presenterContainer = container
        // The new container may differ at every position in size and order, so all rows are
        // rebound instead of a range.
        notifyDataSetChanged()
    }

    protected fun presenterAt(position: Int): Any? = presenterContainer.presenterAtFirstSection(position)

    protected abstract fun bindCell(holder: H, presenter: P, position: Int)

    override fun getItemViewType(position: Int): Int {
        // A null presenter, or any other class, gets LOADING, because isInstance returns false for
        // null.
        return if (cellClass.isInstance(presenterAt(position))) CELL else LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == CELL) cellHolder(inflater.inflate(cellLayout, parent, false))
        else LoadingViewHolder(inflater.inflate(R.layout.loading_view_holder, parent, false))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val presenter = presenterAt(position)
        // The type is read again instead of being trusted from the holder. cellClass.cast checks
        // at run time, but the cast to H is unchecked, so cellHolder must build holders of type H.
        if (getItemViewType(position) == CELL) bindCell(holder as H, cellClass.cast(presenter), position)
        else (presenter as LoadingPresenter).loadNextPage()
    }

    override fun getItemCount(): Int {
        return presenterContainer.numberOfItemsInFirstSection
    }

    companion object {
        const val CELL = 0
        const val LOADING = 1
    }
}
