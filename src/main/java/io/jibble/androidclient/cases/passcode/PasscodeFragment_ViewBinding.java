package io.jibble.androidclient.cases.passcode;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import bindingutils.ViewUtils;

/**
 * Assigns each annotated view field of PasscodeFragment from the inflated layout, and clears them
 * again on unbind.
 */
public class PasscodeFragment_ViewBinding implements Unbinder {

    private PasscodeFragment target;

    /**
     * Each lookup is typed by its expected view class, so a missing id or a wrong widget type in
     * the layout fails here, at bind time, and not later at first use.
     */
    public PasscodeFragment_ViewBinding(PasscodeFragment target, View source) {
        this.target = target;

        target.maskedPasscodeTextView = ViewUtils.findViewAsType(source, R.id.maskedPasscodeTextView, "field 'maskedPasscodeTextView'", TextView.class);
        target.titleTextView = ViewUtils.findViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
        target.messageTextView = ViewUtils.findViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
        target.forgotButton = ViewUtils.findViewAsType(source, R.id.forgotButton, "field 'forgotButton'", Button.class);
        target.closeButton = ViewUtils.findViewAsType(source, R.id.closeButton, "field 'closeButton'", ImageButton.class);
        target.zeroButton = ViewUtils.findViewAsType(source, R.id.zeroButton, "field 'zeroButton'", Button.class);
        target.oneButton = ViewUtils.findViewAsType(source, R.id.oneButton, "field 'oneButton'", Button.class);
        target.twoButton = ViewUtils.findViewAsType(source, R.id.twoButton, "field 'twoButton'", Button.class);
        target.threeButton = ViewUtils.findViewAsType(source, R.id.threeButton, "field 'threeButton'", Button.class);
        target.fourButton = ViewUtils.findViewAsType(source, R.id.fourButton, "field 'fourButton'", Button.class);
        target.fiveButton = ViewUtils.findViewAsType(source, R.id.fiveButton, "field 'fiveButton'", Button.class);
        target.sixButton = ViewUtils.findViewAsType(source, R.id.sixButton, "field 'sixButton'", Button.class);
        target.sevenButton = ViewUtils.findViewAsType(source, R.id.sevenButton, "field 'sevenButton'", Button.class);
        target.eightButton = ViewUtils.findViewAsType(source, R.id.eightButton, "field 'eightButton'", Button.class);
        target.nineButton = ViewUtils.findViewAsType(source, R.id.nineButton, "field 'nineButton'", Button.class);
    }

    /**
     * Unbinding is one-shot: target is cleared first, so a second call throws instead of silently
     * nulling fields twice.
     */
    @Override
    public void unbind() {
        PasscodeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every field is nulled so the fragment no longer holds views from a destroyed layout; any
        // view access after this point throws.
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
