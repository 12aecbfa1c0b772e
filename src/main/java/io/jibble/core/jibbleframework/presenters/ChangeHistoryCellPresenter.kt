/*
 * Turns one ActionLogPayload into the contents of a change-history cell. loadData picks exactly
 * one of three layouts: a created entry (no notes, no original, an updated state), a deleted entry
 * (the updated state carries hiddenAt), or an edit. For an edit, the author line and reason note
 * are followed by a before/after comparison of date, activity, client and notes, each section
 * shown only when the two sides differ. setUI must run before loadData because the UI field is
 * lateinit.
 */
package io.jibble.core.jibbleframework.presenters

import android.graphics.Color
import io.jibble.core.jibbleframework.domain.ActionLogPayload
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.interfaces.ChangeHistoryCellUI

open class ChangeHistoryCellPresenter(val actionLogPayload: ActionLogPayload) {

    /**
     * Reading this before setUI throws UninitializedPropertyAccessException.
     */
    lateinit var changeHistoryCellUI: ChangeHistoryCellUI
    var dateTimeHelper = DateTimeHelper()

    /**
     * Checked before the deleted case, so a payload with no notes, no original and an updated
     * state that has hiddenAt set is shown as created, not deleted.
     */
    private fun checkIfDataIsCreatedBy(): Boolean {
        if (actionLogPayload.notes == null && actionLogPayload.original == null && actionLogPayload.updated != null) {

            this.changeHistoryCellUI.hideDateTimeActionContainer()
            this.changeHistoryCellUI.hideActivityContainer()
            this.changeHistoryCellUI.hideClientContainer()
            this.changeHistoryCellUI.hideNotesContainer()

            loadCreatedByData()
            return true
        }
        return false
    }

    private fun checkIfDataIsDeletedBy(): Boolean {
        if (actionLogPayload.updated?.hiddenAt != null) {
            this.changeHistoryCellUI.hideDateTimeActionContainer()
            this.changeHistoryCellUI.hideActivityContainer()
            this.changeHistoryCellUI.hideClientContainer()
            this.changeHistoryCellUI.hideNotesContainer()

            loadDeletedByData()
            loadChangeReasonNote()
            return true
        }
        return false
    }

    private fun loadAuthor() {
        // With a null author the string template inserts the literal word null in place of the
        // name.
        val authorFullName = "Edited by ${actionLogPayload.author?.fullName} on ${dateTimeHelper.getChangeHistoryDateTime(actionLogPayload.date)}"
        this.changeHistoryCellUI.showAuthor(authorFullName)
    }

    private fun loadChangeHistoryActivity() {
        val newActivityObjectId = actionLogPayload.updated?.activity?.objectId
        val oldActivityObjectId = actionLogPayload.original?.activity?.objectId

        // Activities are matched by objectId, not by name; if both sides lack an activity they
        // count as equal, so the container is hidden.
        if (newActivityObjectId != oldActivityObjectId) {
            this.changeHistoryCellUI.showActivityContainer()

            val newActivityName = actionLogPayload.updated?.activity?.name
            // parseColor throws when the colour string is malformed; a removed activity has no
            // colour and is shown as transparent.
            val activityHexColor = actionLogPayload.updated?.activity?.color?.let { Color.parseColor(it) } ?: Color.TRANSPARENT
            val oldActivityName = actionLogPayload.original?.activity?.name

            this.changeHistoryCellUI.showNewChangeHistoryActivity(newActivityName, activityHexColor)
            this.changeHistoryCellUI.showOldChangeHistoryActivity(oldActivityName)
        } else {
            this.changeHistoryCellUI.hideActivityContainer()
        }
    }

    private fun loadChangeHistoryClient() {
        val newClientObjectId = actionLogPayload.updated?.client?.objectId
        val oldClientObjectId = actionLogPayload.original?.client?.objectId

        if (newClientObjectId != oldClientObjectId) {
            this.changeHistoryCellUI.showClientContainer()

            val newClientName = actionLogPayload.updated?.client?.name
            val oldClientName = actionLogPayload.original?.client?.name

            this.changeHistoryCellUI.showNewChangeHistoryClient(newClientName)
            this.changeHistoryCellUI.showOldChangeHistoryClient(oldClientName)
        } else {
            this.changeHistoryCellUI.hideClientContainer()
        }
    }

    private fun loadChangeHistoryDates() {
        // Both dates are compared as strings, and a null date becomes "null". If both sides are
        // null they match and the section is hidden; if only one is null the container shows and
        // only the present side is filled.
        val newDate = actionLogPayload.updated?.date.toString()
        val oldDate = actionLogPayload.original?.date.toString()

        if (newDate != oldDate) {
            this.changeHistoryCellUI.showDateTimeActionContainer()

            actionLogPayload.updated?.date?.let {
                val newChangeHistoryDate = dateTimeHelper.getChangeHistoryDateTime(it)
                this.changeHistoryCellUI.showNewChangeHistoryDate(newChangeHistoryDate)
            }
            actionLogPayload.original?.date?.let {
                val oldChangeHistoryDate = dateTimeHelper.getChangeHistoryDateTime(it)
                this.changeHistoryCellUI.showOldChangeHistoryDate(oldChangeHistoryDate)
            }
        } else {
            this.changeHistoryCellUI.hideDateTimeActionContainer()
        }
    }

    private fun loadChangeHistoryNotes() {
        val newNotes = actionLogPayload.updated?.notes
        val oldNotes = actionLogPayload.original?.notes

        // Plain string equality on the notes, so a change from null to empty text still counts as
        // a difference.
        if (newNotes != oldNotes) {
            this.changeHistoryCellUI.showNotesContainer()

            this.changeHistoryCellUI.showNewChangeHistoryNotes(actionLogPayload.updated?.notes)
            this.changeHistoryCellUI.showOldChangeHistoryNotes(actionLogPayload.original?.notes)
        } else {
            this.changeHistoryCellUI.hideNotesContainer()
        }
    }

    private fun loadChangeReasonNote() {
        actionLogPayload.notes?.let {
            changeHistoryCellUI.showChangeReasonNote(it)
        }
    }

    private fun loadCreatedByData() {
        // Uses the updated state's date, whereas the edit and delete lines use the payload's own
        // date.
        val createdByInfo = "Created by ${actionLogPayload.author?.fullName} on ${dateTimeHelper.getChangeHistoryDateTime(actionLogPayload.updated?.date)}"
        this.changeHistoryCellUI.showCreatedByInfo(createdByInfo)
    }

    private fun loadDeletedByData() {
        val deletedByInfo = "Deleted by ${actionLogPayload.author?.fullName} on ${dateTimeHelper.getChangeHistoryDateTime(actionLogPayload.date)}"
        this.changeHistoryCellUI.showDeletedByInfo(deletedByInfo)
    }

    fun loadData() {
        // Each check hides the four comparison containers itself and returns true once it has
        // drawn its layout, so the remaining steps are skipped.
        if (checkIfDataIsCreatedBy()) return

        if (checkIfDataIsDeletedBy()) return

        // The date, activity, client and notes steps each either show or hide their container, so
        // every section is set on every edit cell.
        loadAuthor()
        loadChangeReasonNote()
        loadChangeHistoryDates()
        loadChangeHistoryActivity()
        loadChangeHistoryClient()
        loadChangeHistoryNotes()
    }

    fun setUI(changeHistoryCellUI: ChangeHistoryCellUI) {
        this.changeHistoryCellUI = changeHistoryCellUI
    }
}
