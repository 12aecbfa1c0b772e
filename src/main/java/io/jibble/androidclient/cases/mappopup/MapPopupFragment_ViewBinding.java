/*
 * Looks up the close button in the inflated view, assigns it to the fragment, and clears that
 * field again on unbind; a second unbind throws because the target is already null.
 */
package io.jibble.androidclient.cases.mappopup;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class MapPopupFragment_ViewBinding implements Unbinder {
  private MapPopupFragment target;

  public MapPopupFragment_ViewBinding(MapPopupFragment target, View source) {
    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'closeButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MapPopupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
  }
}
