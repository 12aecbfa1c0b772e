package io.jibble.core.jibbleframework.presenters

import android.content.Context
import io.jibble.core.jibbleframework.domain.NewTimeEntryAddedEvent
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.service.TimeEntryImageUploader
import java.util.Calendar

class AddNewTimeEntryPresenter(
    context: Context,
    isNewEntry: Boolean
) :
    EditTimeEntryPresenter(context, isNewEntry) {
    var timeEntryUploader = TimeEntryImageUploader()
    private var lastTimeEntry: TimeEntry? = null
    /**
     * Runs only after lastTimeEntry is resolved, so the base load and the new entry's time see
     * that result.
     */
    private fun continueLoadData() {
        super.loadData()
        setTimeForNewEntry()
    }

    private fun sendEventForSuccessToast(timeEntry: TimeEntry?) {
        timeEntry?.action?.let {
            getEventBusService().postNewEvent(
                NewTimeEntryAddedEvent(
                    action = it.toInt()
                )
            )
        }
    }

    private fun sendSaveTimeEntryRequest() {
        // Meta is attached before pinning so the stored entry records whether offline mode was on.
        getCurrentTimeEntry()?.meta = getTimeEntryService().getTimeEntryMeta(
            context,
            getParseCache().getOfflineModeEnabled(context)
        )
        getEditTimeEntryUI()?.showLoadIndicator()

        getTimeEntryService().pin(getCurrentTimeEntry()) {
            getEditTimeEntryUI()?.hideLoadIndicator()
            if (it != null) {
                getEditTimeEntryUI()?.showConnectionError(it)
            } else {
                // Pinning stores locally first; uploading is attempted only when a connection
                // exists, and success is reported either way.
                if (getConnectionService().hasInternetConnection(context)) {
                    timeEntryUploader.uploadLocalTimeEntries(context)
                }
                sendEventForSuccessToast(getCurrentTimeEntry())
                getEditTimeEntryUI()?.goBack()
            }
        }
    }

    private fun setTimeForNewEntry() {
        val now: Calendar = Calendar.getInstance()
        val tempEntryDate: Calendar = Calendar.getInstance()
        tempEntryDate.time = getCurrentTimeEntry()?.date
        // Keeps the entry's calendar day but takes the hour and minute from now; seconds and
        // milliseconds stay at now's values.
        now[tempEntryDate[Calendar.YEAR], tempEntryDate[Calendar.MONTH], tempEntryDate[Calendar.DAY_OF_MONTH], now[
        Calendar.HOUR_OF_DAY]] = now[Calendar.MINUTE]
        getCurrentTimeEntry()?.date = now.time
    }

    override fun loadData() {
        // In offline mode the cache is tried first; a cache miss still falls through to the
        // service lookup.
        if (getParseCache().getOfflineModeEnabled(context)) {
            lastTimeEntry =
                getPersonService().findLastTimeEntryFromCacheForPerson(getCurrentTimeEntry()?.person, getSocketStatus(), context)
        }
        if (lastTimeEntry == null) {
            getTimeEntryService().findLastTimeEntry(
                getCurrentPerson(),
                getSocketStatus(),
                context
            ) { list, _ ->
                if (list != null && list.isNotEmpty()) {
                    lastTimeEntry = list[0]
                    continueLoadData()
                }
            }
        } else {
            continueLoadData()
        }
    }

    override fun updateTimeEntry() {
        if (!validate()) {
            return
        }
        // The passcode screen is shown only when the power-up is on, kiosk and passcode are both
        // enabled, and the current user is an admin, owner or manager.
        if (passcodePowerupEnabled && !getUserDefaults().getKioskDisabled(context)
            && !getUserDefaults().getPasscodeDisabled(context) && (getUserService().currentUser.isAdminOrOwner || userService.currentUser.isManager)
        ) {
            val presenter = PasscodePresenter(this, this, getCurrentTimeEntry()?.person, context)
            getEditTimeEntryUI()?.showPasscodeScreen(presenter)
        } else {
            updateTimeEntryNoPasscode()
        }
    }

    override fun updateTimeEntryNoPasscode() {
        // Action 2 entries are saved without activity or client, and validate also exempts them
        // from the activity check.
        if (getCurrentTimeEntry() != null && getCurrentTimeEntry()?.action != null && getCurrentTimeEntry()?.action == 2) {
            getCurrentTimeEntry()?.activity = null
            getCurrentTimeEntry()?.client = null
        }
        sendSaveTimeEntryRequest()
    }

    override fun validate(): Boolean {
        if (getCurrentTimeEntry() == null) {
            return true
        }
        // A client without an activity is rejected unless the action is 2.
        if (getCurrentTimeEntry()?.client != null && getCurrentTimeEntry()?.activity == null && (getCurrentTimeEntry()?.action == null || getCurrentTimeEntry()?.action != 2)) {
            getEditTimeEntryUI()?.showChooseActivityWarning()
            getEditTimeEntryUI()?.showConfirmNotEnabledWithOnlyClient()
            return false
        }
        val user = userService.currentUser
        val notes = getCurrentTimeEntry()?.notes
        // Notes may be at most 999 characters; 1000 fails.
        if (notes != null && notes.length > 999) {
            getEditTimeEntryUI()?.showNoteLengthError()
            return false
        }
        if (policiesPowerUpForceActivities && activityPowerUpEnabled) {
            val action = getCurrentTimeEntry()?.action
            // With forced activities, action 1 needs an activity for members, or for anyone while
            // kiosk is enabled.
            if (action != null && action == 1 && (
                            getCurrentTimeEntry()?.activity == null && (user.isMember || !userDefaults.getKioskDisabled(context)))
            ) {
                getEditTimeEntryUI()?.showSelectActivityError()
                return false
            }
        }
        return true
    }

    override fun loadEntryTime() {
        getEditTimeEntryUI()?.showTime(dateTimeHelper.timeString(getCurrentTimeEntry()?.date))
    }

    override fun setTabLayoutVisibility() {
        getEditTimeEntryUI()?.showTabLayout()
    }
}
