/*
 * Row holder for a section header. The adapter gives it its presenter and then registers it as
 * that presenter's UI, and the presenter writes the section title into the row's
 * sectionHeaderTitle view through showSectionHeader.
 */
package actionlog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.interfaces.ActionLogSectionUI
import io.jibble.core.jibbleframework.presenters.ActionLogSectionPresenter

class ActionLogSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ActionLogSectionUI {

    private var presenter: ActionLogSectionPresenter? = null

    override fun showSectionHeader(header: String) {
        itemView.findViewById<TextView>(R.id.sectionHeaderTitle).text = header
    }

    override fun setPresenter(actionLogSectionPresenter: ActionLogSectionPresenter) {
        this.presenter = actionLogSectionPresenter
    }

}
