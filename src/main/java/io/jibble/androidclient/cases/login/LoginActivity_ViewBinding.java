/*
 * Connects LoginActivity's seven view fields to views under a given root, and clears them again.
 * The constructor looks up each id and casts the view to its field's type, failing if a view is
 * missing or has another type. unbind drops the target and nulls every field; a second call
 * throws.
 */
package io.jibble.androidclient.cases.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.jibble.androidclient.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    // Kept so unbind can reach the fields later; once it is null, the binding counts as spent.
    this.target = target;

    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", Button.class);
    target.forgotPasswordButton = Utils.findRequiredViewAsType(source, R.id.forgotPasswordButton, "field 'forgotPasswordButton'", Button.class);
    target.signUpButton = Utils.findRequiredViewAsType(source, R.id.signUpButton, "field 'signUpButton'", Button.class);
    target.helpButton = Utils.findRequiredViewAsType(source, R.id.helpButton, "field 'helpButton'", Button.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target first is what makes a repeated unbind hit the check above, while
    // the local copy still lets the fields below be nulled.
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity keeps no view references
    // after unbinding.
    target.emailEditText = null;
    target.loginButton = null;
    target.forgotPasswordButton = null;
    target.signUpButton = null;
    target.helpButton = null;
    target.passwordEditText = null;
    target.mainView = null;
  }
}
