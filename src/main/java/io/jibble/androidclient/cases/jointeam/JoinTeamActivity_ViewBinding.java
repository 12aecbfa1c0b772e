/*
 * Connects the activity's three view fields to views under a given root, and clears them again.
 * The constructor looks up each id and casts the view to the field's type, failing if a view is
 * missing; unbind nulls the fields and may run only once.
 */
package io.jibble.androidclient.cases.jointeam;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.jibble.androidclient.R;

public class JoinTeamActivity_ViewBinding implements Unbinder {
  private JoinTeamActivity target;

  public JoinTeamActivity_ViewBinding(JoinTeamActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.requestInviteButton = Utils.findRequiredViewAsType(source, R.id.requestInviteButton, "field 'requestInviteButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinTeamActivity target = this.target;
    // A second call lands here, because the first call already nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.emailEditText = null;
    target.requestInviteButton = null;
  }
}
