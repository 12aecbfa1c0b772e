/*
 * Serves as one recycler row holding an email field. EmailTextWatcher calls onEmailChanged on each
 * edit, which passes the text on to the presenter; showEmail writes a presenter value back into
 * the field. The presenter field must be set before the user types.
 */
package io.jibble.androidclient.cases.invitemembers;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.interfaces.InviteEmailUI;
import io.jibble.core.jibbleframework.presenters.InviteEmailPresenter;

import invite.EmailTextWatcher;

public class InviteEmailViewHolder extends RecyclerView.ViewHolder implements InviteEmailUI {
    public InviteEmailPresenter presenter;
    @BindView(R.id.editText)
    EditText editText;

    public InviteEmailViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        editText.addTextChangedListener(new EmailTextWatcher(this));
    }

    public static void onEmailChanged(InviteEmailViewHolder holder, Editable editable) {
        holder.updateEmail(editable);
    }

    private void updateEmail(Editable editable) {
        presenter.setEmail(editable.toString());
    }

    @Override
    public void showEmail(String email) {
        // Calling setText also fires the watcher, so the presenter gets the same email back
        // through setEmail.
        editText.setText(email);
    }
}
