/*
 * Fills the five person-row fields of WhoIsInOutViewHolder by ID from the given row view,
 * requiring each to exist as a TextView or ImageView, and clears them again on unbind.
 */
package io.jibble.androidclient.cases.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class WhoIsInOutViewHolder_ViewBinding implements Unbinder {
  private WhoIsInOutViewHolder target;

  /**
   * The three text fields (name, description, initials) and the two image fields (status, photo)
   * must have these types in the row layout, or the required lookup fails.
   */
  public WhoIsInOutViewHolder_ViewBinding(WhoIsInOutViewHolder target, View source) {
    this.target = target;

    target.personNameTextView = Utils.findRequiredViewAsType(source, R.id.personNameTextView, "field 'personNameTextView'", TextView.class);
    target.personDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.personDescriptionTextView, "field 'personDescriptionTextView'", TextView.class);
    target.personInitialsTextView = Utils.findRequiredViewAsType(source, R.id.personInitialsTextView, "field 'personInitialsTextView'", TextView.class);
    target.personStatusImageView = Utils.findRequiredViewAsType(source, R.id.personStatusImageView, "field 'personStatusImageView'", ImageView.class);
    target.personImageView = Utils.findRequiredViewAsType(source, R.id.personImageView, "field 'personImageView'", ImageView.class);
  }

  /**
   * target is cleared first, so unbind works once and a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    WhoIsInOutViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personNameTextView = null;
    target.personDescriptionTextView = null;
    target.personInitialsTextView = null;
    target.personStatusImageView = null;
    target.personImageView = null;
  }
}
