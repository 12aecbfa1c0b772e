/*
 * Keeps a header title and pushes it to whatever UI is attached. loadData does nothing until setUI
 * supplies a non-null UI.
 */
package io.jibble.core.jibbleframework.presenters

import io.jibble.core.jibbleframework.interfaces.ActionLogSectionUI

class ActionLogSectionPresenter(val headerTitle: String) {

    var actionLogSectionUI: ActionLogSectionUI? = null

    fun loadData() {
        actionLogSectionUI?.showSectionHeader(headerTitle)
    }

    fun setUI(actionLogSectionUI: ActionLogSectionUI?) {
        this.actionLogSectionUI = actionLogSectionUI
    }
}
