/*
 * Connects CreateTeamActivity's annotated fields to the views of a given layout and clears them
 * again. The constructor looks up each id in source and assigns the result to the matching field.
 * unbind nulls them all and can be called only once.
 */
package io.jibble.androidclient.cases.createteam;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.jibble.androidclient.R;

public class CreateTeamActivity_ViewBinding implements Unbinder {
    private CreateTeamActivity target;

    public CreateTeamActivity_ViewBinding(CreateTeamActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted field name goes into that error message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.etTeamName = Utils.findRequiredViewAsType(source, R.id.etTeamName, "field 'etTeamName'", EditText.class);
        target.etTeamCountry = Utils.findRequiredViewAsType(source, R.id.etTeamCountry, "field 'etTeamCountry'", EditText.class);
        target.etTeamPhone = Utils.findRequiredViewAsType(source, R.id.etTeamPhone, "field 'etTeamPhone'", EditText.class);
        target.etTeamStuffSize = Utils.findRequiredViewAsType(source, R.id.etTeamStuffSize, "field 'etTeamStuffSize'", EditText.class);
        target.etTeamIndustry = Utils.findRequiredViewAsType(source, R.id.etTeamIndustry, "field 'etTeamIndustry'", EditText.class);
        target.switchEnableFacialRecognition = Utils.findRequiredViewAsType(source, R.id.switchEnableFacialRecognition, "field 'switchEnableFacialRecognition'", Switch.class);
        target.switchSendUpdates = Utils.findRequiredViewAsType(source, R.id.switchSendUpdates, "field 'switchSendUpdates'", Switch.class);
        target.btnCreateTeam = Utils.findRequiredViewAsType(source, R.id.btnCreateTeam, "field 'btnCreateTeam'", Button.class);
    }

    @Override
    public void unbind() {
        CreateTeamActivity target = this.target;
        // A second unbind finds target already null and throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are cleared, so the check above catches any
        // later call.
        this.target = null;

        target.toolbar = null;
        target.etTeamName = null;
        target.etTeamCountry = null;
        target.etTeamPhone = null;
        target.etTeamStuffSize = null;
        target.etTeamIndustry = null;
        target.switchEnableFacialRecognition = null;
        target.switchSendUpdates = null;
        target.btnCreateTeam = null;
    }

}
