/*
 * Row view for one change history entry, driven through the ChangeHistoryCellUI calls of its
 * presenter. Each call looks up its view by id and skips it silently if the layout lacks that id.
 * Date, client, activity and notes each come as a pair: the new value is shown as is and the old
 * one is struck through. Separate calls show or hide the container of each pair. The author line
 * is coloured by the kind of entry: dark for created or plain author, red accent for deleted.
 */
package changehistory

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.interfaces.ChangeHistoryCellUI
import io.jibble.core.jibbleframework.presenters.ChangeHistoryCellPresenter

class ChangeHistoryCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ChangeHistoryCellUI {
    private val context = itemView.context
    /**
     * Set by the adapter on every bind. Nothing in this class reads it; it only keeps the current
     * presenter with the row.
     */
    var presenter: ChangeHistoryCellPresenter? = null

    override fun showNewChangeHistoryDate(newDateInfo: String) {
        // Each call repeats findViewById on the row, so no view references are cached across
        // binds.
        itemView.findViewById<TextView>(R.id.newDateTextView)?.text = newDateInfo
    }

    override fun showOldChangeHistoryDate(oldDateInfo: String) {
        itemView.findViewById<TextView>(R.id.oldDateTextView)?.apply {
            text = oldDateInfo
            // The strike-through flag is OR'ed into the existing flags. Nothing in this class ever
            // clears it.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    override fun hideDateTimeActionContainer() {
        // GONE removes the container from layout, so the rows below it move up instead of leaving
        // a gap.
        itemView.findViewById<ConstraintLayout>(R.id.dateTimeActionContainer)?.visibility = View.GONE
    }

    override fun showDateTimeActionContainer() {
        itemView.findViewById<ConstraintLayout>(R.id.dateTimeActionContainer)?.visibility = View.VISIBLE
    }

    override fun showCreatedByInfo(authorInfo: String) {
        itemView.findViewById<TextView>(R.id.authorTextView)?.apply {
            text = authorInfo
        }

        itemView.findViewById<TextView>(R.id.authorTextView)?.apply {
            // Dark text for created entries, the same colour showAuthor uses.
            setTextColor(Color.parseColor("#1A1A1A"))
        }
    }

    override fun showDeletedByInfo(authorInfo: String) {
        itemView.findViewById<TextView>(R.id.authorTextView)?.apply {
            text = authorInfo
        }

        itemView.findViewById<TextView>(R.id.authorTextView)?.apply {
            // Deleted entries get the red accent colour, which sets them apart from created ones.
            setTextColor(ContextCompat.getColor(this@ChangeHistoryCellHolder.context, R.color.colorAccentRed))
        }
    }

    override fun showAuthor(authorInfo: String) {
        itemView.findViewById<TextView>(R.id.authorTextView)?.apply {
            text = authorInfo
        }

        itemView.findViewById<TextView>(R.id.authorTextView)?.apply {
            setTextColor(Color.parseColor("#1A1A1A"))
        }
    }

    override fun hideClientContainer() {
        itemView.findViewById<ConstraintLayout>(R.id.clientContainer)?.visibility = View.GONE
    }

    override fun showClientContainer() {
        itemView.findViewById<ConstraintLayout>(R.id.clientContainer)?.visibility = View.VISIBLE
    }

    /**
     * A null value is shown as empty text.
     */
    override fun showNewChangeHistoryClient(s: String?) {
        itemView.findViewById<TextView>(R.id.newClientTextView)?.apply {
            text = s
        }
    }

    override fun showOldChangeHistoryClient(s: String?) {
        itemView.findViewById<TextView>(R.id.oldClientTextView)?.apply {
            text = s
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    override fun hideActivityContainer() {
        itemView.findViewById<ConstraintLayout>(R.id.activityContainer)?.visibility = View.GONE
    }

    override fun showActivityContainer() {
        itemView.findViewById<ConstraintLayout>(R.id.activityContainer)?.visibility = View.VISIBLE
    }

    override fun showNewChangeHistoryActivity(s: String?, colorInt: Int) {
        itemView.findViewById<TextView>(R.id.newActivityTextView)?.apply {
            // mutate gives this view its own drawable state, so recolouring does not spread to
            // other views whose backgrounds share that state. Only shape, gradient and colour
            // drawables are recoloured; any other background, or none, keeps its colour.
            when (background?.mutate()) {
                is ShapeDrawable -> (background as ShapeDrawable).paint.color = colorInt
                is GradientDrawable -> (background as GradientDrawable).setColor(colorInt)
                is ColorDrawable -> (background as ColorDrawable).color = colorInt
            }
        }

        itemView.findViewById<TextView>(R.id.newActivityTextView)?.apply {
            // White text is meant to sit on the activity colour applied to the background just
            // above.
            setTextColor(ContextCompat.getColor(this@ChangeHistoryCellHolder.context, R.color.color_white))
        }

        itemView.findViewById<TextView>(R.id.newActivityTextView)?.apply {
            text = s
        }
    }

    override fun showOldChangeHistoryActivity(s: String?) {
        itemView.findViewById<TextView>(R.id.oldActivityTextView)?.apply {
            text = s
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    override fun hideNotesContainer() {
        itemView.findViewById<ConstraintLayout>(R.id.notesContainer)?.visibility = View.GONE
    }

    override fun showNotesContainer() {
        itemView.findViewById<ConstraintLayout>(R.id.notesContainer)?.visibility = View.VISIBLE
    }

    override fun showNewChangeHistoryNotes(s: String?) {
        itemView.findViewById<TextView>(R.id.newNotesTextView)?.apply {
            text = s
        }
    }

    override fun showOldChangeHistoryNotes(s: String?) {
        itemView.findViewById<TextView>(R.id.oldNotesTextView)?.apply {
            text = s
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    /**
     * Unlike the other values, the change reason has no old value and no show or hide call here.
     */
    override fun showChangeReasonNote(notes: String) {
        itemView.findViewById<TextView>(R.id.changeReasonTextView)?.apply {
            text = notes
        }
    }
}
