/*
 * Callback with no arguments for a click on the settings icon.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface OnSettingsIconClickedListener {
    void onSettingsIconClicked();
}
