/*
 * Callback that reports a dialog list selection as both the item's text and its position.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface OnClientDialogListItemClicked {
    void onItemClicked(String selectedItemString, int selectedItemPoisition);
}
