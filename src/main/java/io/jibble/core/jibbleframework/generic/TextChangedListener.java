/*
 * TextWatcher that re-declares only the before and on text-changed callbacks; afterTextChanged is
 * still inherited and must be implemented.
 */
package io.jibble.core.jibbleframework.generic;

import android.text.TextWatcher;

public interface TextChangedListener extends TextWatcher {

    @Override
    void beforeTextChanged(CharSequence s, int start, int count, int after);

    @Override
    void onTextChanged(CharSequence s, int start, int before, int count);
}
