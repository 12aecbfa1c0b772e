package peoplelist

import actionlog.CellOrLoadingAdapter
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.home.WhoIsInOutViewHolder
import io.jibble.core.jibbleframework.presenters.PersonPresenter

/**
 * Rows of Home's who-is-in/out card: one per person, or the loading row shown while people load.
 */
class PeopleListAdapter : CellOrLoadingAdapter<PersonPresenter, WhoIsInOutViewHolder>(
    PersonPresenter::class.java, R.layout.person_view_holder, ::WhoIsInOutViewHolder
) {

    /**
     * The holder gets its presenter before the presenter takes the holder as its UI. loadData
     * comes last because it writes into that UI.
     */
    override fun bindCell(holder: WhoIsInOutViewHolder, presenter: PersonPresenter, position: Int) {
        holder.setPresenter(presenter)
        presenter.setUI(holder)
        presenter.loadData()
    }
}
