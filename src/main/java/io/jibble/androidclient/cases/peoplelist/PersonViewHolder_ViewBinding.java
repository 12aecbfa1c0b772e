/*
 * Binds PersonViewHolder's five view fields to the row view when ButterKnife.bind runs, and nulls
 * them in unbind. Each lookup throws an IllegalStateException naming the field when the id is
 * missing or its view has another type. The id personStatusImageView maps to the field
 * personStatusImagevView, so renaming that field means changing it here too.
 */
package io.jibble.androidclient.cases.peoplelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class PersonViewHolder_ViewBinding implements Unbinder {

    private PersonViewHolder target;

    public PersonViewHolder_ViewBinding(PersonViewHolder target, View source) {
        this.target = target;

        target.personNameTextView = Utils.findRequiredViewAsType(source, R.id.personNameTextView, "field 'personNameTextView'", TextView.class);
        target.personDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.personDescriptionTextView, "field 'personDescriptionTextView'", TextView.class);
        target.personInitialsTextView = Utils.findRequiredViewAsType(source, R.id.personInitialsTextView, "field 'personInitialsTextView'", TextView.class);
        target.personStatusImagevView = Utils.findRequiredViewAsType(source, R.id.personStatusImageView, "field 'personStatusImagevView'", ImageView.class);
        target.personImageView = Utils.findRequiredViewAsType(source, R.id.personImageView, "field 'personImageView'", ImageView.class);
    }

    /**
     * Clearing target first makes a second unbind throw "Bindings already cleared.".
     */
    @Override
    public void unbind() {
        PersonViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.personNameTextView = null;
        target.personDescriptionTextView = null;
        target.personInitialsTextView = null;
        target.personStatusImagevView = null;
        target.personImageView = null;
    }

}
