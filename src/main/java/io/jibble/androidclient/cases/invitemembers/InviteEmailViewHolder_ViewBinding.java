/*
 * Looks up the holder's editText by id in the row view and stores it in the holder, failing if
 * that view is missing. unbind clears that field and throws if called a second time.
 */
package io.jibble.androidclient.cases.invitemembers;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class InviteEmailViewHolder_ViewBinding implements Unbinder {
  private InviteEmailViewHolder target;

  public InviteEmailViewHolder_ViewBinding(InviteEmailViewHolder target, View source) {
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
  }

  @Override
  public void unbind() {
    InviteEmailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
  }
}
