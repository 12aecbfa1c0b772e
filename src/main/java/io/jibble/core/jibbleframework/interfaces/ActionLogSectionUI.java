/*
 * View contract for an action log section: it receives its presenter and shows a header string.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.presenters.ActionLogSectionPresenter;

public interface ActionLogSectionUI {

    void setPresenter(ActionLogSectionPresenter presenter);

    void showSectionHeader(String header);

}
