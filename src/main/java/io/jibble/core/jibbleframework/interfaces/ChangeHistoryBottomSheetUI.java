/*
 * Bottom-sheet view for change history, given a PresenterContainer to display.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.PresenterContainer;

public interface ChangeHistoryBottomSheetUI {
    void showPresenterContainer(PresenterContainer container);
}
