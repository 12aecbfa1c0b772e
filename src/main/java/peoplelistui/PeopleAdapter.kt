package peoplelistui

import android.view.LayoutInflater
import android.view.ViewGroup
import actionlog.LoadingViewHolder
import androidx.recyclerview.widget.RecyclerView
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.peoplelist.PersonViewHolder
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.LoadingPresenter
import io.jibble.core.jibbleframework.presenters.PersonPresenter

/**
 * Rows of the kiosk people list. The same presenter also sends a single loading row while people
 * load. The fast scroller's bubble shows the first letter of the person's name.
 */
class PeopleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionTitleProvider {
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
                .run { PersonViewHolder(this) }
            else -> (LayoutInflater.from(parent.context)
                .inflate(R.layout.loading_view_holder, parent, false))
                .run { LoadingViewHolder(this) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val presenter = presenterContainer.presenterAtFirstSection(position)

        when (getItemViewType(position)) {
            PERSON -> {
                val personHolder = holder as PersonViewHolder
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

    override fun getSectionTitle(position: Int): String {
        val presenter = presenterContainer.presenterAtFirstSection(position)
        return if (presenter is PersonPresenter) presenter.personFullNameFirstLetterForSectionTitle() else ""
    }

    companion object {
        private const val PERSON = 0
        private const val LOADING = 1
    }
}
