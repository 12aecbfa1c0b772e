/*
 * Fills InviteMembersActivity's recyclerView, skipButton and sendButton from the given root view
 * by id, failing if any one is missing or of the wrong type. unbind later sets all three to null.
 */
package io.jibble.androidclient.cases.invitemembers;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class InviteMembersActivity_ViewBinding implements Unbinder {
  private InviteMembersActivity target;

  public InviteMembersActivity_ViewBinding(InviteMembersActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.skipButton = Utils.findRequiredViewAsType(source, R.id.skipButton, "field 'skipButton'", Button.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.sendButton, "field 'sendButton'", Button.class);
  }

  @Override
  public void unbind() {
    InviteMembersActivity target = this.target;
    // target is cleared before the fields, so a second unbind finds null and throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.skipButton = null;
    target.sendButton = null;
  }
}
