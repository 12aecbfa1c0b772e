/*
 * Connects PasscodeFragment's fifteen view fields to the views of its inflated layout, and later
 * disconnects them. The constructor runs when ButterKnife.bind is called with the fragment and its
 * root view: it looks up each id and casts it to the field's type. unbind clears the same fields
 * so the fragment no longer holds its views. Field names and ids here must match the @BindView
 * declarations in the fragment, and the quoted names are used only in error messages.
 */
package io.jibble.androidclient.cases.passcode;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class PasscodeFragment_ViewBinding implements Unbinder {

    private PasscodeFragment target;

    /**
     * Utils.findRequiredViewAsType throws an IllegalStateException naming the quoted field when an
     * id is missing from the layout or its view has another type. A layout change therefore fails
     * at bind time instead of as a later NullPointerException.
     */
    public PasscodeFragment_ViewBinding(PasscodeFragment target, View source) {
        this.target = target;

        target.maskedPasscodeTextView = Utils.findRequiredViewAsType(source, R.id.maskedPasscodeTextView, "field 'maskedPasscodeTextView'", TextView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
        target.forgotButton = Utils.findRequiredViewAsType(source, R.id.forgotButton, "field 'forgotButton'", Button.class);
        target.closeButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'closeButton'", ImageButton.class);
        target.zeroButton = Utils.findRequiredViewAsType(source, R.id.zeroButton, "field 'zeroButton'", Button.class);
        target.oneButton = Utils.findRequiredViewAsType(source, R.id.oneButton, "field 'oneButton'", Button.class);
        target.twoButton = Utils.findRequiredViewAsType(source, R.id.twoButton, "field 'twoButton'", Button.class);
        target.threeButton = Utils.findRequiredViewAsType(source, R.id.threeButton, "field 'threeButton'", Button.class);
        target.fourButton = Utils.findRequiredViewAsType(source, R.id.fourButton, "field 'fourButton'", Button.class);
        target.fiveButton = Utils.findRequiredViewAsType(source, R.id.fiveButton, "field 'fiveButton'", Button.class);
        target.sixButton = Utils.findRequiredViewAsType(source, R.id.sixButton, "field 'sixButton'", Button.class);
        target.sevenButton = Utils.findRequiredViewAsType(source, R.id.sevenButton, "field 'sevenButton'", Button.class);
        target.eightButton = Utils.findRequiredViewAsType(source, R.id.eightButton, "field 'eightButton'", Button.class);
        target.nineButton = Utils.findRequiredViewAsType(source, R.id.nineButton, "field 'nineButton'", Button.class);
    }

    /**
     * target is cleared before the fields are nulled, so a second unbind finds null and throws
     * "Bindings already cleared." instead of running twice.
     */
    @Override
    public void unbind() {
        PasscodeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.maskedPasscodeTextView = null;
        target.titleTextView = null;
        target.messageTextView = null;
        target.forgotButton = null;
        target.closeButton = null;
        target.zeroButton = null;
        target.oneButton = null;
        target.twoButton = null;
        target.threeButton = null;
        target.fourButton = null;
        target.fiveButton = null;
        target.sixButton = null;
        target.sevenButton = null;
        target.eightButton = null;
        target.nineButton = null;
    }

}
