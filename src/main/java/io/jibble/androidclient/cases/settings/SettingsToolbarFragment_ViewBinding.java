/*
 * ButterKnife binder for SettingsToolbarFragment. It assigns the Toolbar found under the given
 * root view to the fragment's toolbar field, and unbind does nothing.
 */
package io.jibble.androidclient.cases.settings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.jibble.androidclient.R;

public class SettingsToolbarFragment_ViewBinding
        implements Unbinder {

    private SettingsToolbarFragment target;

    public SettingsToolbarFragment_ViewBinding(SettingsToolbarFragment target, View source) {
        this.target = target;
        // Throws if no view with id toolbar exists or it is not a Toolbar. The quoted field name
        // appears in the error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
