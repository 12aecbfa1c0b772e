/*
 * Deletes one time entry after the user enters a reason, and reports the outcome to a bottom sheet
 * UI and to the app event bus. readArgumentsBundle has to store the entry before
 * deleteTimeEntryConfirmed runs, or the confirm does nothing. On success a TIME_ENTRY_DELETED
 * event is posted before the sheet closes, and dismissing the sheet posts its own event.
 */
package io.jibble.core.jibbleframework.presenters

import com.parse.SaveCallback
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.interfaces.DeleteTimeEntryBottomSheetUI
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.TimeEntryService

class DeleteTimeEntryBottomSheetPresenter {

    var deleteTimeEntryBottomSheetUI: DeleteTimeEntryBottomSheetUI? = null
    /**
     * The entry to delete. It is set only through readArgumentsBundle and stays null until then.
     */
    private var timeEntry: TimeEntry? = null

    var timeEntryService = TimeEntryService()
    var eventBusService = EventBusService()

    fun deleteTimeEntryConfirmed(reasonText: String) {
        if (validate(reasonText)) {
            timeEntry?.let { timeEntry ->
                timeEntry.updateNotes = reasonText
                timeEntryService.deleteTimeEntry(timeEntry, SaveCallback { e ->
                    if (e != null) { // is error
                        // Falls back from the localized message to the plain message, then to a
                        // fixed text when the error has neither.
                        deleteTimeEntryBottomSheetUI?.showError(e.localizedMessage ?: e.message ?: "Check your permissions")
                        // Returning here means a failed delete posts no event and leaves the sheet
                        // open, so the user can try again.
                        return@SaveCallback
                    }
                    eventBusService.postNewEvent(EventBusEventType.TIME_ENTRY_DELETED)
                    deleteTimeEntryBottomSheetUI?.close()
                })
            }
        } else {
            deleteTimeEntryBottomSheetUI?.showReasonTextCannotBeEmpty()
        }
    }

    private fun validate(text: String): Boolean {
        // Only an empty string fails, so a reason made only of spaces still passes.
        return text.isNotEmpty()
    }

    fun bottomSheetDismissed() {
        eventBusService.postNewEvent(EventBusEventType.DELETE_TIME_ENTRY_BOTTOMSHEET_DISMISSED)
    }

    fun setUI(ui: DeleteTimeEntryBottomSheetUI) {
        deleteTimeEntryBottomSheetUI = ui
    }

    fun detachUI() {
        // A delete callback that completes after this finds no UI and shows nothing.
        deleteTimeEntryBottomSheetUI = null
    }

    fun loadData() {
    }

    fun readArgumentsBundle(te: TimeEntry) {
        timeEntry = te
    }
}
