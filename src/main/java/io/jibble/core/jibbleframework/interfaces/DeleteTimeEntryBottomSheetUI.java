/*
 * Delete sheet view: close, show an error message, or require a non-empty reason.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface DeleteTimeEntryBottomSheetUI {

    void close();

    void showError(String message);

    void showReasonTextCannotBeEmpty();
}
