/*
 * Binds FirstTeamActivity's four annotated views from a layout and later releases them. Each
 * lookup throws if its id is missing or the view has the wrong type. unbind works once and then
 * throws IllegalStateException.
 */
package io.jibble.androidclient.cases.firstteam;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.jibble.androidclient.R;

public class FirstTeamActivity_ViewBinding implements Unbinder {
    private FirstTeamActivity target;

    public FirstTeamActivity_ViewBinding(FirstTeamActivity target, View source) {
        this.target = target;

        // Each lookup only fills its own field, so the order of these assignments does not matter.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.newTeamButton = Utils.findRequiredViewAsType(source, R.id.newTeamButton, "field 'newTeamButton'", Button.class);
        target.joinTeamButton = Utils.findRequiredViewAsType(source, R.id.joinTeamButton, "field 'joinTeamButton'", Button.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        FirstTeamActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a repeated unbind fails at the null check instead of nulling
        // the fields twice.
        this.target = null;

        target.toolbar = null;
        target.newTeamButton = null;
        target.joinTeamButton = null;
        target.mainContainer = null;
    }

}
