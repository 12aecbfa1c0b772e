/*
 * Renders one time entry of the day detail and acts as a SwipeableRow for the swipe callback. The
 * adapter calls setPresenter first, which also fixes whether the row may be swiped. It then
 * registers the holder as the presenter's UI. The presenter chooses among the avatar forms
 * (initials, bitmap, URL or placeholder) and sets the in/out icon, the activity label, the
 * duration, the time text and the foreground alpha. Taps reach the presenter only when it reports
 * itself clickable.
 */
package timesheetday

import android.graphics.Bitmap
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dravarex.SwipeableRow
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.interfaces.TimesheetDayDetailCellUI
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailCellPresenter

/**
 * One time entry of the day detail, driven by a TimesheetDayDetailCellPresenter.
 */
class TimesheetDayDetailCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    TimesheetDayDetailCellUI, SwipeableRow {
    private var presenter: TimesheetDayDetailCellPresenter? = null
    /**
     * Looked up once at construction; it is the view the swipe callback moves, and its alpha marks
     * deleted (0.4) or active (1) entries.
     */
    override val foreground: View = itemView.findViewById(R.id.timesheetDayDetailCellForeground)
    // Stays false until a presenter that allows swiping is bound.
    override var swipeEnabled: Boolean = false
        /**
         * Only setPresenter changes it.
         */
        private set

    init {
        itemView.setOnClickListener { onCellTapped() }
    }

    private fun onCellTapped() {
        // Taps on an unbound row or on a presenter whose isClickable is false are ignored.
        val cellPresenter = presenter ?: return
        if (cellPresenter.isClickable) {
            cellPresenter.onCellItemTapped()
        }
    }

    override fun setPresenter(presenter: TimesheetDayDetailCellPresenter) {
        this.presenter = presenter
        // Recomputed on every bind, so a recycled row never keeps the previous entry's swipe
        // setting.
        swipeEnabled = presenter.isSwipeable
    }

    /**
     * These lookups run on each call instead of caching the views.
     */
    private fun imageView(): CircleImageView = itemView.findViewById(R.id.timesheetDayDetailCellImage)

    private fun initialsView(): TextView = itemView.findViewById(R.id.timesheetDayDetailCellInitials)

    private fun activityView(): TextView = itemView.findViewById(R.id.timesheetDayDetailCellActivity)

    private fun timeView(): TextView = itemView.findViewById(R.id.timesheetDayDetailCellTime)

    override fun hidePersonInitials() {
        initialsView().visibility = View.GONE
    }

    /**
     * The initials are drawn over the round initials background.
     */
    override fun showPersonInitials(initials: String) {
        // Set visible again because hidePersonImage may have hidden the image on a recycled row.
        imageView().visibility = View.VISIBLE
        imageView().setImageResource(R.drawable.time_entry_initials_background)
        initialsView().visibility = View.VISIBLE
        initialsView().text = initials
    }

    override fun hidePersonImage() {
        imageView().visibility = View.GONE
    }

    override fun showPersonThumbnailImage(bitmap: Bitmap) {
        imageView().visibility = View.VISIBLE
        // The photo variants hide the initials so the text is not drawn over the picture.
        hidePersonInitials()
        imageView().setImageBitmap(bitmap)
    }

    override fun showPersonThumbnailImage(imageUrl: String) {
        imageView().visibility = View.VISIBLE
        hidePersonInitials()
        // fit() sizes the image to the view, centerCrop fills it, and the placeholder shows until
        // the download finishes.
        Picasso.get().load(imageUrl).fit().centerCrop().placeholder(R.drawable.placeholder).into(imageView())
    }

    override fun showImagePending() {
        imageView().visibility = View.VISIBLE
        hidePersonInitials()
        imageView().setImageResource(R.drawable.placeholder)
    }

    override fun showPreviousInAction() {
        // Sets the same in icon as showInAction.
        itemView.findViewById<ImageView>(R.id.timesheetDayDetailCellAction).setImageResource(R.drawable.ic_jibble_in)
    }

    override fun showInAction() {
        itemView.findViewById<ImageView>(R.id.timesheetDayDetailCellAction).setImageResource(R.drawable.ic_jibble_in)
    }

    override fun showOutAction() {
        itemView.findViewById<ImageView>(R.id.timesheetDayDetailCellAction).setImageResource(R.drawable.ic_jibble_out)
    }

    override fun showActivity(color: Int, text: String) {
        activityView().visibility = View.VISIBLE
        // The color is a color int applied directly as the background, not a resource id.
        activityView().setBackgroundColor(color)
        activityView().text = text
    }

    override fun hideActivity() {
        activityView().visibility = View.GONE
    }

    override fun showActionDuration(text: String) {
        itemView.findViewById<TextView>(R.id.timesheetDayDetailCellDuration).text = text
    }

    override fun resetAlphaForActiveTimeEntry() {
        foreground.alpha = 1f
    }

    override fun decreasePreviousEntryTimeFontSize() {
        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
        // it a second time.
        timeView().setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            itemView.resources.getDimension(R.dimen.lists_day_detail_previous_time_text_size)
        )
    }

    /**
     * Resets the text size too, since a recycled row may come from a previous-day entry.
     */
    override fun showActionTime(text: String) {
        timeView().setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            itemView.resources.getDimension(R.dimen.lists_day_detail_time_text_size)
        )
        timeView().text = text
    }

    override fun reduceAlphaForDeletedTimeEntry() {
        foreground.alpha = DELETED_ALPHA
    }

    companion object {
        /**
         * Foreground alpha for a deleted entry; resetAlphaForActiveTimeEntry restores 1.
         */
        private const val DELETED_ALPHA = 0.4f
    }
}
