package invite

import android.text.Editable
import android.text.TextWatcher
import io.jibble.androidclient.cases.invitemembers.InviteEmailViewHolder

/**
 * Sends each edit of an invite row's email to its holder.
 */
class EmailTextWatcher(private val holder: InviteEmailViewHolder) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Forwards every change, including text set by code, such as the presenter showing a stored
     * email.
     */
    override fun afterTextChanged(editable: Editable) {
        InviteEmailViewHolder.onEmailChanged(holder, editable)
    }
}
