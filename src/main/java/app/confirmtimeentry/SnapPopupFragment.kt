/*
 * Shows a time entry's snap and its date and time in a popup dialog. newInstance keeps only the
 * presenter's time entry in the arguments, and onCreate builds a new presenter from that entry.
 * Once the view exists, the close button dismisses the popup, and the presenter is attached and
 * asked to load. The presenter answers through showImage, showImageWithURL or showDateTime, and
 * each looks up its view again and does nothing if the view is gone. The presenter is detached
 * when the view is destroyed.
 */
package app.confirmtimeentry

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.generic.GenericDialogFragment
import io.jibble.core.jibbleframework.interfaces.SnapPopupUI
import io.jibble.core.jibbleframework.presenters.SnapPopupPresenter

/**
 * Popup with the snap of a time entry and its date and time, opened from the confirm screen.
 */
class SnapPopupFragment : GenericDialogFragment(), SnapPopupUI {

    /**
     * Stays null when the arguments hold no time entry. Every later use is a safe call, so the
     * popup then shows only its layout and its close button.
     */
    private var presenter: SnapPopupPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the time entry travels in the arguments: the presenter also holds a Context, which
        // cannot be written to a parcel, so it is built again here.
        val timeEntry = arguments?.getParcelable<TimeEntry>(ARG_TIME_ENTRY)
        if (timeEntry != null) {
            // The application context is used, so the presenter is not tied to the activity that
            // hosts this dialog.
            presenter = SnapPopupPresenter(timeEntry, requireContext().applicationContext)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_snap_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.ib_snap_close)?.setOnClickListener { dismiss() }

        // The UI is attached before loadData so that any result loadData delivers has somewhere to
        // go.
        presenter?.setUI(this)
        presenter?.loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachUI()
    }

    override fun showImage(image: Bitmap?) {
        view?.findViewById<ImageView>(R.id.iv_snap_image)?.setImageBitmap(image)
    }

    override fun showImageWithURL(url: String?) {
        view?.findViewById<ImageView>(R.id.iv_snap_image)?.let {
            // Picasso loads the URL in the background and shows the placeholder drawable until the
            // image is ready.
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(it)
        }
    }

    override fun showDateTime(dateTime: String?) {
        view?.findViewById<TextView>(R.id.tv_snap_date_time)?.text = dateTime
    }

    companion object {
        private const val ARG_TIME_ENTRY = "time_entry"

        /**
         * Takes the whole presenter but keeps only its time entry, which can go into a Bundle.
         */
        fun newInstance(presenter: SnapPopupPresenter): SnapPopupFragment {
            return SnapPopupFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_TIME_ENTRY, presenter.timeEntry)
                }
            }
        }
    }
}
