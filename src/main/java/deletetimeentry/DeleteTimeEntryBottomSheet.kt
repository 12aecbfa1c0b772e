/*
 * Deletes one time entry through a presenter after the user types a reason. The presenter is
 * created lazily. onCreate gives it the time entry from the arguments, onViewCreated attaches this
 * sheet as its UI, and onDestroyView detaches it. The delete button sends the typed reason to the
 * presenter, which answers through close, showError or showReasonTextCannotBeEmpty. Every
 * dismissal is also reported to the presenter.
 */
package deletetimeentry

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.interfaces.DeleteTimeEntryBottomSheetUI
import io.jibble.core.jibbleframework.presenters.DeleteTimeEntryBottomSheetPresenter

/**
 * Asks for a reason and deletes the time entry passed in the arguments under "time_entry_bundle".
 */
class DeleteTimeEntryBottomSheet : BottomSheetDialogFragment(), DeleteTimeEntryBottomSheetUI {

    /**
     * One presenter for the life of this fragment object. It is created on first access, which is
     * onCreate when the arguments hold an entry and onViewCreated otherwise.
     */
    private val presenter by lazy { DeleteTimeEntryBottomSheetPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or nothing stored under the key, readArgumentsBundle is never called.
        arguments?.getParcelable<TimeEntry>(ARGUMENT_KEY)?.let { presenter.readArgumentsBundle(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_delete_time_entry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached only while the view exists; a delete that answers later finds no UI.
        presenter.setUI(this)
        view.findViewById<View>(R.id.deleteTimeEntryButton).setOnClickListener { onDeleteClicked() }
    }

    private fun onDeleteClicked() {
        // The reason is sent exactly as typed, with no trimming and no empty check here.
        // showReasonTextCannotBeEmpty is how the presenter can reject it.
        val reason = requireView().findViewById<EditText>(R.id.deleteReasonEditText).text.toString()
        presenter.deleteTimeEntryConfirmed(reason)
    }

    /**
     * Fires for every way the sheet goes away, so the list behind it redraws a row left swiped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        presenter.bottomSheetDismissed()
    }

    override fun onDestroyView() {
        // The presenter is detached before super.onDestroyView, while the view is still in place.
        presenter.detachUI()
        super.onDestroyView()
    }

    override fun close() {
        dismiss()
    }

    override fun showError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun showReasonTextCannotBeEmpty() {
        // Uses a safe call, so nothing happens once the view is gone. Otherwise it sets an error
        // message on the reason field.
        view?.findViewById<EditText>(R.id.deleteReasonEditText)?.error =
            getString(R.string.lists_delete_time_entry_reason_empty)
    }

    companion object {
        private const val ARGUMENT_KEY = "time_entry_bundle"
    }
}
