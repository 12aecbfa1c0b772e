/*
 * Builds the change-history sheet's content: each payload in the action log service's changelog
 * list becomes a ChangeHistoryCellPresenter, in list order, wrapped in a PresenterContainer that
 * is handed to the attached UI. setUI must come before loadData, and detachUI drops the UI so
 * later loads do nothing.
 */
package io.jibble.core.jibbleframework.presenters

import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.interfaces.ChangeHistoryBottomSheetUI
import io.jibble.core.jibbleframework.service.ActionLogService

class ChangeHistoryBottomSheetPresenter {

    var changeHistoryBottomSheetUI: ChangeHistoryBottomSheetUI? = null
    var actionLogService = ActionLogService()

    /**
     * Recomputed on every read, so each access builds fresh cell presenters from the current list.
     */
    private val presenterContainer: PresenterContainer
        get() {
            val presenterArray = ArrayList<Any>()

            val changeLogArray = actionLogService.actionLogChangelogList

            if (changeLogArray.isNotEmpty()) {
                for (actionLogPayload in changeLogArray) {
                    val cellPresenter = ChangeHistoryCellPresenter(actionLogPayload)
                    presenterArray.add(cellPresenter)
                }
            }

            return PresenterContainer(presenterArray)
        }

    fun detachUI() {
        this.changeHistoryBottomSheetUI = null
    }

    fun loadData() {
        if (actionLogService.actionLogChangelogList.isNotEmpty())
            this.changeHistoryBottomSheetUI?.showPresenterContainer(presenterContainer)
    }

    fun setUI(ui: ChangeHistoryBottomSheetUI) {
        this.changeHistoryBottomSheetUI = ui
    }
}
