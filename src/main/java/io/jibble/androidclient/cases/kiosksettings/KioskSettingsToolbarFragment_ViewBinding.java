/*
 * Attaches the fragment's toolbar field to its view under a given root, and clears it again;
 * unbind throws IllegalStateException when called a second time.
 */
package io.jibble.androidclient.cases.kiosksettings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.jibble.androidclient.R;

public class KioskSettingsToolbarFragment_ViewBinding implements Unbinder {
  private KioskSettingsToolbarFragment target;

  public KioskSettingsToolbarFragment_ViewBinding(KioskSettingsToolbarFragment target,
      View source) {
    this.target = target;

    // Fails when no view with this id exists, or when that view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KioskSettingsToolbarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
