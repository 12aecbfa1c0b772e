package invite

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.invitemembers.InviteEmailViewHolder
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.presenters.InviteEmailPresenter

/**
 * One email field per InviteEmailPresenter. The activity notifies inserted rows itself after
 * setContainer.
 */
class MemberAdapter(private var presenterContainer: PresenterContainer) :
    RecyclerView.Adapter<InviteEmailViewHolder>() {

    /**
     * Swaps the source without notifying. Until the caller notifies, the list may still use
     * positions from the old container.
     */
    fun setContainer(container: PresenterContainer) {
        presenterContainer = container
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteEmailViewHolder {
        return (LayoutInflater.from(parent.context)
            .inflate(R.layout.invite_email_view_holder, parent, false))
            .run { InviteEmailViewHolder(this) }
    }

    override fun onBindViewHolder(holder: InviteEmailViewHolder, position: Int) {
        // Positions count only the first section. The cast throws if that section holds any other
        // presenter type.
        val presenter = presenterContainer.presenterAtFirstSection(position) as InviteEmailPresenter
        // The holder takes the presenter first: showing the email fires the text watcher, which
        // writes back to it.
        holder.presenter = presenter
        presenter.setUI(holder)
        // Runs on every bind, so a recycled holder shows its new row's email and not the previous
        // one.
        presenter.loadData()
    }

    override fun getItemCount(): Int {
        return presenterContainer.numberOfItemsInFirstSection
    }
}
