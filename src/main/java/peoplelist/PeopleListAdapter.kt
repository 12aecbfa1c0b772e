package peoplelist

import android.view.LayoutInflater
import android.view.ViewGroup
import actionlog.LoadingViewHolder
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.home.WhoIsInOutViewHolder
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.LoadingPresenter
import io.jibble.core.jibbleframework.presenters.PersonPresenter

/**
 * Rows of Home's who-is-in/out card: one per person, or the loading row shown while people load.
 */
class PeopleListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var presenterContainer = PresenterContainer()

    fun setPresenterContainer(container: PresenterContainer) {
        presenterContainer = container
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val presenter = presenterContainer.presenterAtFirstSection(position)
        return if (presenter is PersonPresenter) PERSON else LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PERSON -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.person_view_holder, parent, false))
                .run { WhoIsInOutViewHolder(this) }
            else -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.loading_view_holder, parent, false))
                .run { LoadingViewHolder(this) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val presenter = presenterContainer.presenterAtFirstSection(position)

        when (getItemViewType(position)) {
            PERSON -> {
                val personHolder = holder as WhoIsInOutViewHolder
                val personPresenter = presenter as PersonPresenter
                personHolder.setPresenter(personPresenter)
                personPresenter.setUI(personHolder)
                personPresenter.loadData()
            }

            LOADING -> (presenter as LoadingPresenter).loadNextPage()
        }
    }

    override fun getItemCount(): Int {
        return presenterContainer.numberOfItemsInFirstSection
    }

    companion object {
        private const val PERSON = 0
        private const val LOADING = 1
    }
}
