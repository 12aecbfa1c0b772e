/*
 * Fills the four button fields of ForgotPasscodeFragment from the given view by resource ID and
 * nulls them again on unbind.
 */
package io.jibble.androidclient.cases.forgotpasscode;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class ForgotPasscodeFragment_ViewBinding implements Unbinder {
  private ForgotPasscodeFragment target;

  /**
   * Each lookup is required and type-checked: the three recovery options must be Button views and
   * the close control an ImageButton.
   */
  public ForgotPasscodeFragment_ViewBinding(ForgotPasscodeFragment target, View source) {
    this.target = target;

    target.adminPasswordButton = Utils.findRequiredViewAsType(source, R.id.adminPasswordButton, "field 'adminPasswordButton'", Button.class);
    target.smsButton = Utils.findRequiredViewAsType(source, R.id.smsButton, "field 'smsButton'", Button.class);
    target.emailButton = Utils.findRequiredViewAsType(source, R.id.emailButton, "field 'emailButton'", Button.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'closeButton'", ImageButton.class);
  }

  /**
   * Once target is null, a repeated unbind throws IllegalStateException rather than clearing the
   * fields again.
   */
  @Override
  public void unbind() {
    ForgotPasscodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adminPasswordButton = null;
    target.smsButton = null;
    target.emailButton = null;
    target.closeButton = null;
  }
}
