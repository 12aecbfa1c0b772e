/*
 * Row view for one team member: a cell presenter fills it through the DravaRexCellUI methods and
 * receives its taps, while the swipe callback slides its foreground through SwipeableRow. The
 * adapter calls bindPresenter on each bind, which also copies the presenter's swipe flag that the
 * callback reads.
 */
package app.dravarex

import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.interfaces.DravaRexCellUI
import io.jibble.core.jibbleframework.presenters.DravaRexCellPresenter

class DravaRexViewHolder(itemView: View) : RecyclerView.ViewHolder(
    itemView
), DravaRexCellUI, SwipeableRow {
    private var presenter: DravaRexCellPresenter? = null
    private val context: Context = itemView.context
    /**
     * These extension getters search itemView for the child on every call.
     */
    private val View.teamMemberViewForeground get() = findViewById<ConstraintLayout>(R.id.teamMemberViewForeground)
    private val View.last_in_out get() = findViewById<TextView>(R.id.last_in_out)
    private val View.iv_person get() = findViewById<ImageView>(R.id.iv_person)
    private val View.tv_initials get() = findViewById<TextView>(R.id.tv_initials)
    private val View.tv_person_name get() = findViewById<TextView>(R.id.tv_person_name)
    /**
     * Resolved once when the holder is built, and the swipe callback moves only this view.
     */
    override val foreground: ConstraintLayout = itemView.teamMemberViewForeground
    /**
     * Changes only inside bindPresenter, and only when a non-null presenter is given.
     */
    override var swipeEnabled: Boolean = false
        private set

    init {
        // The listener covers the whole row, and a tap before any presenter is bound does nothing.
        itemView.setOnClickListener { view -> onCellTapped(view) }
    }

    fun bindPresenter(cellPresenter: DravaRexCellPresenter?) {
        this.presenter = cellPresenter
        if (cellPresenter != null) {
            swipeEnabled = cellPresenter.isSwipe
        }
    }

    private fun onCellTapped(view: View) {
        presenter?.tapped()
    }

    override fun setVisibilityOfLastInOut(isVisible: Boolean) {
        if (isVisible) {
            itemView.last_in_out.visibility = VISIBLE
        } else {
            itemView.last_in_out.visibility = GONE
        }
    }

    override fun showImage(imageUrl: String) {
        if (imageUrl.isNotEmpty()) {
            // A non-empty URL loads without fade, scaled to fill iv_person with centre cropping,
            // and shows the placeholder until the image arrives; an empty URL shows the
            // placeholder alone.
            Picasso.get().load(imageUrl).noFade().fit().centerCrop().placeholder(R.drawable.placeholder)
                .into(itemView.iv_person)
        } else {
            Picasso.get().load(R.drawable.placeholder).into(itemView.iv_person)
        }
    }

    override fun showInitials(initials: String) {
        itemView.tv_initials.visibility = VISIBLE
        itemView.tv_initials.text = initials
    }

    override fun hideImage() {
        // A color resource used as the image fills the view with the accent color.
        itemView.iv_person.setImageResource(R.color.colorAccent)
    }

    override fun hideInitials() {
        itemView.tv_initials.visibility = GONE
    }

    override fun showLastInOut(info: String) {
        itemView.last_in_out.text = info
    }

    override fun showPersonFullName(nameText: String) {
        itemView.tv_person_name.text = nameText
    }

    override fun showPersonRole(role: String) {
        // Writes the same TextView as showLastInOut, so the row shows whichever of the two ran
        // last.
        itemView.last_in_out.text = role
    }
}
