/*
 * Specialises the edit presenter for creating an entry. loadData first looks for the person's last
 * entry, using the cache in offline mode and the service otherwise. It then runs the parent load
 * and moves the entry's clock time to now. updateTimeEntry validates the entry and may route it
 * through a passcode screen before saving. Saving attaches meta, pins the entry, uploads local
 * entries when online, posts a NewTimeEntryAddedEvent and navigates back.
 */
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
     * The parent load runs first, so the time adjustment works on the date the entry holds
     * afterwards.
     */
    private fun continueLoadData() {
        super.loadData()
        setTimeForNewEntry()
    }

    private fun sendEventForSuccessToast(timeEntry: TimeEntry?) {
        // Posts nothing when the entry or its action is null.
        timeEntry?.action?.let {
            eventBusService.postNewEvent(
                NewTimeEntryAddedEvent(
                    action = it.toInt()
                )
            )
        }
    }

    private fun sendSaveTimeEntryRequest() {
        currentTimeEntry?.setMeta(timeEntryService.getTimeEntryMeta(
            context,
            parseCache.getOfflineModeEnabled(context)
        ))
        editTimeEntryUI?.showLoadIndicator()

        timeEntryService.pin(currentTimeEntry) {
            editTimeEntryUI?.hideLoadIndicator()
            // A non-null callback value is an error. The UI shows it and stays on screen.
            if (it != null) {
                editTimeEntryUI?.showConnectionError(it)
            } else {
                if (connectionService.hasInternetConnection(context)) {
                    timeEntryUploader.uploadLocalTimeEntries(context)
                }
                sendEventForSuccessToast(currentTimeEntry)
                editTimeEntryUI?.goBack()
            }
        }
    }

    private fun setTimeForNewEntry() {
        val now: Calendar = Calendar.getInstance()
        val tempEntryDate: Calendar = Calendar.getInstance()
        tempEntryDate.time = currentTimeEntry?.date
        // Kotlin's indexed set calls Calendar.set(year, month, day, hour, minute). The entry keeps
        // its calendar day and takes the current hour and minute. For example, an entry on day D,
        // created at 14:35, becomes day D at 14:35. Seconds and milliseconds come from now.
        now[tempEntryDate[Calendar.YEAR], tempEntryDate[Calendar.MONTH], tempEntryDate[Calendar.DAY_OF_MONTH], now[
        Calendar.HOUR_OF_DAY]] = now[Calendar.MINUTE]
        currentTimeEntry?.date = now.time
    }

    override fun loadData() {
        if (parseCache.getOfflineModeEnabled(context)) {
            lastTimeEntry =
                personService.findLastTimeEntryFromCacheForPerson(currentTimeEntry?.person, socketStatus, context)
        }
        // Runs when offline mode is off or the cache found nothing. continueLoadData runs even if
        // the list is empty or an error came back, because the second callback value is ignored.
        if (lastTimeEntry == null) {
            timeEntryService.findLastTimeEntry(
                currentPerson,
                socketStatus,
                context
            ) { list, _ ->
                if (list != null && list.isNotEmpty()) {
                    lastTimeEntry = list[0]
                }
                continueLoadData()
            }
        } else {
            continueLoadData()
        }
    }

    override fun updateTimeEntry() {
        if (!validate()) {
            return
        }
        // The passcode screen appears only when the powerup is on, kiosk and passcode are not
        // disabled, and the user is an admin, owner or manager.
        if (passcodePowerupEnabled && !userDefaults.getKioskDisabled(context)
            && !userDefaults.getPasscodeDisabled(context) && (userService.currentUser.isAdminOrOwner || userService.currentUser.isManager)
        ) {
            val presenter = PasscodePresenter(this, this, currentTimeEntry?.person, context)
            editTimeEntryUI?.showPasscodeScreen(presenter)
        } else {
            updateTimeEntryNoPasscode()
        }
    }

    override fun updateTimeEntryNoPasscode() {
        // When action equals 2, the activity and client are cleared before saving.
        if (currentTimeEntry != null && currentTimeEntry?.action != null && currentTimeEntry?.action == 2) {
            currentTimeEntry?.activity = null
            currentTimeEntry?.client = null
        }
        sendSaveTimeEntryRequest()
    }

    override fun validate(): Boolean {
        // With no entry there is nothing to check, so saving proceeds.
        if (currentTimeEntry == null) {
            return true
        }
        // A client without an activity is rejected unless action is 2.
        if (currentTimeEntry?.client != null && currentTimeEntry?.activity == null && (currentTimeEntry?.action == null || currentTimeEntry?.action != 2)) {
            editTimeEntryUI?.showChooseActivityWarning()
            editTimeEntryUI?.showConfirmNotEnabledWithOnlyClient()
            return false
        }
        val user = userService.currentUser
        val notes = currentTimeEntry?.notes
        // Up to 999 characters pass. 1000 or more are rejected.
        if (notes != null && notes.length > 999) {
            editTimeEntryUI?.showNoteLengthError()
            return false
        }
        if (policiesPowerUpForceActivities && activityPowerUpEnabled) {
            val action = currentTimeEntry?.action
            // When both powerups are on, action 1 without an activity is rejected for members, or
            // for anyone while kiosk is not disabled.
            if (action != null && action == 1 && (
                            currentTimeEntry?.activity == null && (user.isMember || !userDefaults.getKioskDisabled(context)))
            ) {
                editTimeEntryUI?.showSelectActivityError()
                return false
            }
        }
        return true
    }

    override fun loadEntryTime() {
        editTimeEntryUI?.showTime(dateTimeHelper.timeString(currentTimeEntry?.date))
    }

    /**
     * New entries always show the tab layout.
     */
    override fun setTabLayoutVisibility() {
        editTimeEntryUI?.showTabLayout()
    }
}
