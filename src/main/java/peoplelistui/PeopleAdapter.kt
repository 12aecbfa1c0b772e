package peoplelistui

import actionlog.CellOrLoadingAdapter
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.peoplelist.PersonViewHolder
import io.jibble.core.jibbleframework.presenters.PersonPresenter

/**
 * Rows of the kiosk people list. The same presenter also sends a single loading row while people
 * load. The fast scroller's bubble shows the first letter of the person's name.
 */
class PeopleAdapter : CellOrLoadingAdapter<PersonPresenter, PersonViewHolder>(
    PersonPresenter::class.java, R.layout.person_view_holder, ::PersonViewHolder
), SectionTitleProvider {

    /**
     * Same order as the Home list: holder and UI are wired up before loadData writes into the
     * holder.
     */
    override fun bindCell(holder: PersonViewHolder, presenter: PersonPresenter, position: Int) {
        holder.setPresenter(presenter)
        presenter.setUI(holder)
        presenter.loadData()
    }

    /**
     * A row whose presenter is not a PersonPresenter, such as the loading row, gets an empty
     * bubble title.
     */
    override fun getSectionTitle(position: Int): String {
        val presenter = presenterAt(position)
        return if (presenter is PersonPresenter) presenter.personFullNameFirstLetterForSectionTitle() else ""
    }
}
