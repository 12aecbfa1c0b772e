/*
 * Drives a screen that shows one time entry: it reads the entry's fields and calls show or hide
 * methods on a ViewTimeEntryUI. loadTimeEntryBundleData must run first, because it stores the
 * entry and reads the power-up flags from cache. loadData then looks up approvals before anything
 * else, and only the approval callback runs the other load steps, so the approval-block flag is
 * current when the popup menu is decided. Location display goes through an async geofence fetch
 * before loadLocation runs. Event-bus updates, registered in onCreate, replace the entry or
 * trigger a reload, and the user's button actions open sheets or screens through the same UI.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.location.Location
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseGeoPoint

import io.jibble.core.jibbleframework.domain.ActionLogPayload
import io.jibble.core.jibbleframework.domain.Activity
import io.jibble.core.jibbleframework.domain.Approval
import io.jibble.core.jibbleframework.domain.Client
import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.GeoFence
import io.jibble.core.jibbleframework.domain.OpenCustomTimesheetEvent
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.TimeEntryUpdatedEvent
import io.jibble.core.jibbleframework.domain.UploadLogEntry
import io.jibble.core.jibbleframework.domain.User
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.helpers.TimeEntryFormatHelper
import io.jibble.core.jibbleframework.interfaces.ViewTimeEntryUI
import io.jibble.core.jibbleframework.service.ActionLogService
import io.jibble.core.jibbleframework.service.ApprovalService
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.LocalFileService
import io.jibble.core.jibbleframework.service.ParseCache
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.PowerUpService
import io.jibble.core.jibbleframework.service.UserDefaults
import io.jibble.core.jibbleframework.service.UserService

import java.util.ArrayList
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * socketStatus is only passed on to the TimesheetPresenter built in openDailyTimesheetScreen.
 */
class ViewTimeEntryPresenter
(val context: Context, val socketStatus: Boolean) {

    // Collaborators are public mutable properties with default instances, so any of them can be
    // reassigned before the load methods read them.
    var localFileService: LocalFileService = LocalFileService()
    var imageProcessingService: ImageProcessingService = ImageProcessingService()
    var timeEntryFormatHelper: TimeEntryFormatHelper = TimeEntryFormatHelper()
    var dateTimeHelper: DateTimeHelper = DateTimeHelper()
    // Starts as a default instance and is replaced in loadTimeEntryBundleData by the cached array
    // for the current company. That array also goes into the TimesheetPresenter.
    var powerUpArray: PowerUpArray = PowerUpArray()
    var userService: UserService = UserService()
    var userDefaults: UserDefaults = UserDefaults()
    var parseCache: ParseCache = ParseCache()
    var eventBusService: EventBusService = EventBusService()
    var powerUpService: PowerUpService = PowerUpService()
    var companyService: CompanyService = CompanyService()
    var actionLogService: ActionLogService = ActionLogService()
    var personService: PersonService = PersonService()
    var approvalService: ApprovalService = ApprovalService()

    // Stays null until loadTimeEntryBundleData receives a non-null entry or an update event
    // arrives. Every loader reads it through safe calls, so a null entry shows nothing rather than
    // failing.
    private var currentTimeEntry: TimeEntry? = null
    // When set, loadLogErrorEntry shows this upload error instead of any deleted-entry warning.
    private var logEntry: UploadLogEntry? = null
    private var viewTimeEntryUI: ViewTimeEntryUI? = null
    private var isApprovalPowerUp = false
    // Written only by loadApprovals. It is read by checkForApproval and openPopupMenu to lock the
    // menu.
    private var isTimeEntryBlockedByApproval = false
    private var policiesPowerupRestrictActionLogEditing = false
    // Replaced in loadGeoFences by the first company's fence list, and the person's unarchived
    // fences are appended to it. It stays empty when kiosk mode isn't disabled.
    private var geoFencesList: MutableList<GeoFence> = ArrayList()

    companion object {
        // Lives in the companion, so all presenter instances share it and it outlives each of
        // them. loadActionLog clears it and then replaces it with the fetched log.
        var actionLogChangelogList: MutableList<ActionLogPayload> = ArrayList()
    }

    // Same effect as setViewTimeEntryUI. With a null UI, every show and hide call in this class is
    // skipped by the safe calls.
    fun setUI(viewTimeEntryUI: ViewTimeEntryUI?) {
        this.viewTimeEntryUI = viewTimeEntryUI
    }

    fun getViewTimeEntryUI(): ViewTimeEntryUI? {
        return viewTimeEntryUI
    }

    fun setViewTimeEntryUI(viewTimeEntryUI: ViewTimeEntryUI?) {
        this.viewTimeEntryUI = viewTimeEntryUI
    }

    // Async callbacks that finish after this still run, but their UI calls do nothing.
    fun detachUI() {
        viewTimeEntryUI = null
    }

    // The registration check keeps repeated onCreate calls from registering twice. onDestroy
    // unregisters without checking.
    fun onCreate() {
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this)
        }
    }

    fun onDestroy() {
        eventBusService.unRegisterEvents(this)
    }

    // A null entry is ignored: the previous entry, log entry and flags all stay. The power-up
    // flags are read only here, and loadData does not refresh them.
    fun loadTimeEntryBundleData(currentTimeEntry: TimeEntry?, logEntry: UploadLogEntry?) {
        if (currentTimeEntry != null) {
            this.currentTimeEntry = currentTimeEntry
            this.logEntry = logEntry

            powerUpArray = powerUpService.getPowerUpArrayFromCache(
                    companyService.getCurrentCompanyArray(), context)

            policiesPowerupRestrictActionLogEditing = powerUpArray.isPoliciesPowerupRestrictActionLogEditing
            isApprovalPowerUp = powerUpArray.isApprovalsPowerUpEnabled
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeEntryUpdated(event: TimeEntryUpdatedEvent) {
        // Only events of type TIME_ENTRY_UPDATED replace the entry and run the full reload.
        if (event.eventBusEventType == EventBusEventType.TIME_ENTRY_UPDATED) {
            currentTimeEntry = event.timeEntry
            loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeEntryDeleted(event: EventBusEventType) {
        if (event == EventBusEventType.TIME_ENTRY_DELETED) {
            loadData()
        }
    }

    // When the entry is blocked, this forces the dots menu visible and the history button hidden,
    // then returns true so the caller skips its own visibility choice. openPopupMenu then shows
    // the locked menu.
    private fun checkForApproval(): Boolean {
        if (isTimeEntryBlockedByApproval) {
            viewTimeEntryUI?.hideChangeHistoryButton()
            viewTimeEntryUI?.showPopupMenuDots()
            return true
        }
        return false
    }

    // Returns the name of the first fence, in list order, whose centre lies within its radius of
    // the location; fences without a location are skipped. For example, with a radius of 100 m, a
    // distance of 80 m returns that fence's name, while 120 m moves on to the next fence.
    private fun checkLocationInGeoFences(location: Location): String? {
        if (geoFencesList.isEmpty()) {
            return null
        }
        for (geoFence in geoFencesList) {
            val parseLocation = Location("GeoFence")
            val parseGeoPoint: ParseGeoPoint? = geoFence.location
            if (parseGeoPoint != null) {
                parseLocation.latitude = parseGeoPoint.latitude
                parseLocation.longitude = parseGeoPoint.longitude
                val distance = parseLocation.distanceTo(location)
                if (distance <= geoFence.radiusInMeters) {
                    return geoFence.name
                }
            }
        }
        return null
    }

    // Decides whether the entry belongs to someone the viewer can't manage. A missing person or
    // user gives true, and the viewer's own entry gives false. A member viewing anyone else gets
    // true, and so does a manager viewing an admin or owner. A manager gets false only for a
    // member who is in the manager's managedPersons, and true otherwise. Any other viewer role
    // gets false.
    private fun isOtherMembersData(): Boolean {
        if (currentTimeEntry?.person == null) {
            return true
        }
        val personId: Person = currentTimeEntry?.person ?: return true
        val user: User? = personId.user
        if (user == null) {
            return true
        }
        val currentUser = userService.currentUser
        val currentUserId = currentUser.objectId
        val entryUserId = user.objectId
        if (entryUserId == currentUserId) {
            return false
        }
        val isUserCurrentMember = currentUser.isMember
        val isUserCurrentManager = currentUser.isManager
        val isPersonAdminOrOwner = personId.isAdminOrOwner
        val isPersonMember = personId.isMember

        // By this point the ids already differ, so any current member returns true here.
        if (isUserCurrentMember && entryUserId != currentUserId) {
            return true
        }
        if (isUserCurrentManager && isPersonAdminOrOwner) {
            return true
        }
        if (isUserCurrentManager) {
            val currentPerson = personService.currentPerson
            val managedPersons = currentPerson.managedPersons

            if (isPersonMember) {
                for (managedPerson in managedPersons) {
                    if (personId.objectId == managedPerson.objectId) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    // MARK: - Load
    private fun loadAction() {
        val actionValue = currentTimeEntry?.action
        // Only action 1 counts as a jibble-in; any other value, or null, is shown as a jibble-out.
        // loadData calls loadActivity and loadClient after this, so those rows can reappear when
        // the entry has them.
        if (actionValue != null && actionValue == 1) {
            viewTimeEntryUI?.showJibbleInAction()
        } else {
            viewTimeEntryUI?.showJibbleOutAction()
            viewTimeEntryUI?.hideActivity()
            viewTimeEntryUI?.hideClient()
        }
        val date: Date? = currentTimeEntry?.date
        if (date != null) {
            val dateStr = dateTimeHelper.dateString(date)
            val time = dateTimeHelper.timeString(date)
            // Date and time are joined with a comma into one label.
            val datetime = "$dateStr, $time"
            viewTimeEntryUI?.showDateTime(datetime)
        }
    }

    private fun loadActionLog() {
        // Cleared before the async fetch, so the entry shown earlier leaves no log behind. An
        // error or an empty result leaves the list empty.
        actionLogChangelogList.clear()
        actionLogService.getActionLog(currentTimeEntry, object : ActionLogService.ActionLogPayloadCallback<List<ActionLogPayload>> {
            override fun done(payloads: List<ActionLogPayload>?, e: Exception?) {
                if (e == null) {
                    if (payloads != null && payloads.isNotEmpty()) {
                        actionLogChangelogList = payloads as MutableList<ActionLogPayload>
                    }
                }
            }
        })
    }

    private fun loadActivity() {
        val activity: Activity? = currentTimeEntry?.activity
        if (activity != null) {
            // Color.parseColor throws IllegalArgumentException for a string it can't parse.
            val color = Color.parseColor(activity.color)
            var activityName = activity.name

            // Names over 25 characters are cut to 25 plus "...". For example, a 30-character name
            // is shown as 28 characters.
            if (activityName != null && activityName.length > 25) {
                activityName = activityName.substring(0, 25) + "..."
            }

            viewTimeEntryUI?.showActivity(activityName, color)
        } else {
            viewTimeEntryUI?.hideActivity()
        }
    }

    private fun loadApprovals(callback: FindCallback<Approval?>) {

        val person: Person? = currentTimeEntry?.person
        val date: Date? = currentTimeEntry?.date
        // In the else branch the callback is never called, so none of loadData's later steps run
        // for an entry without a person or date.
        if (currentTimeEntry != null && date != null && person != null) {
            approvalService.getApproval(person, date, FindCallback { objects, e ->
                if (e == null) {
                    // The flag is set from each successful result, so a reload that finds no
                    // approvals clears an earlier block.
                    if (!objects?.isEmpty()!! && isApprovalPowerUp) {
                        // A block needs both a non-empty approval list and the approvals power-up.
                        isTimeEntryBlockedByApproval = true
                    } else {
                        isTimeEntryBlockedByApproval = false
                    }
                }
                // Also runs on error, and then the flag keeps its previous value.
                callback.done(objects, e)
            })
        } else {
            isTimeEntryBlockedByApproval = false
        }
    }

    private fun loadClient() {
        val client: Client? = currentTimeEntry?.client
        if (client != null) {
            val clientName = client.name
            viewTimeEntryUI?.showClient(clientName)
        } else {
            viewTimeEntryUI?.hideClient()
        }
    }

    private fun loadGeoFences() {
        // When kiosk mode isn't disabled, fences are never fetched, so loadLocation sees an empty
        // list and shows only the stored address and map.
        if (!userDefaults.getKioskDisabled(context)) {
            loadLocation()
        } else {
            val companyArray = companyService.getCurrentCompanyArray()
            // Only the first company in the current array is matched against the fences map.
            val company: Company? = companyService.getCurrentCompanyArray()?.get(0)
            val personId: Person? = currentTimeEntry?.person
            companyService.geoFencesListForCompanyArray(companyArray, true) { geoFencesArray, e ->
                if (e == null) {
                    if (geoFencesArray != null) {
                        if (geoFencesArray.geoFencesMap.containsKey(company?.objectId)) {
                            val companyGeofences = company?.let {
                                geoFencesArray.geoFencesMap[company.objectId]
                            }
                            if (companyGeofences != null) {
                                geoFencesList = companyGeofences as MutableList<GeoFence>
                                val locationRestrictions = personId?.geoFences
                                if (locationRestrictions != null && !locationRestrictions.isEmpty()) {
                                    for (geoFence in locationRestrictions) {
                                        // Archived person fences are left out, so they never name
                                        // a location.
                                        if (geoFence.archivedAt == null) {
                                            geoFencesList.add(geoFence)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs whether or not the company fences were found, so the address or map is
                // always shown.
                loadLocation()
            }
        }
    }

    // If the entry has a location and fences are loaded, a containing fence's name replaces the
    // stored address, and the map is shown. Otherwise the stored address is shown if present, then
    // the map, or the map is hidden when there is no location.
    private fun loadLocation() {
        if (currentTimeEntry != null) {
            val timeEntryLocation: Location? = currentTimeEntry!!.location
            if (timeEntryLocation != null && !geoFencesList.isEmpty()) {
                val insideGeoFenceName = checkLocationInGeoFences(timeEntryLocation)
                if (insideGeoFenceName != null) {
                    viewTimeEntryUI?.showLocationAddress(insideGeoFenceName)
                } else {
                    val locationAddress = currentTimeEntry?.locationAddress
                    if (locationAddress != null) {
                        viewTimeEntryUI?.showLocationAddress(locationAddress)
                    }
                }
                viewTimeEntryUI?.showMap(timeEntryLocation.latitude, timeEntryLocation.longitude)
                return
            }
        }
        if (currentTimeEntry != null) {
            val locationAddress = currentTimeEntry?.locationAddress
            if (locationAddress != null) {
                viewTimeEntryUI?.showLocationAddress(locationAddress)
            }
        }
        if (currentTimeEntry != null) {
            val location: Location? = currentTimeEntry?.location
            if (location != null) {
                viewTimeEntryUI?.showMap(location.latitude, location.longitude)
                return
            }
        }
        viewTimeEntryUI?.hideMap()
    }

    // Order of precedence: upload error, then deleted warning, then hide both. When the upload
    // error shows, the deleted warning isn't hidden here.
    private fun loadLogErrorEntry() {
        if (logEntry != null) {
            val errorText =
                    "Error " + logEntry!!.code + " - " + logEntry!!.text
            viewTimeEntryUI?.showUploadError(errorText)
        } else {
            if (currentTimeEntry?.hiddenAt != null) {
                val text = dateTimeHelper.dateStringWithoutDay(currentTimeEntry?.hiddenAt)
                viewTimeEntryUI?.showDeletedTimeEntryWarning(text)
            } else {
                viewTimeEntryUI?.hideUploadError()
                viewTimeEntryUI?.hideDeletedTimeEntryWarning()
            }
        }
    }

    // A null notes value leaves the notes view as it was.
    private fun loadNotes() {
        val notes = currentTimeEntry?.notes
        if (notes != null) {
            viewTimeEntryUI?.showNotes(notes)
        }
    }

    private fun loadOfflineStatus(deviceModel: String) {
        val ssb = SpannableStringBuilder()
        ssb.append(deviceModel)
        ssb.append(" (offline)")
        // Both spans cover only the appended " (offline)" text, from the model's length to the
        // end, so the model keeps its normal style while the suffix is light grey at 90% size.
        ssb.setSpan(ForegroundColorSpan(Color.LTGRAY), deviceModel.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(RelativeSizeSpan(0.9f), deviceModel.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        viewTimeEntryUI?.showOfflineBadge(ssb)
    }


    private fun loadPersonDeviceInfo() {
        if (currentTimeEntry != null) {
            // Model and name combine as "model | name" unless the model contains "Desktop". For
            // example, model "A" with name "B" gives "A | B". If either the model or the name is
            // missing or empty, the text falls back to getActionDevice.
            var deviceModel: String? = timeEntryFormatHelper.getUserDeviceModel(currentTimeEntry)
            val deviceName: String? = timeEntryFormatHelper.getUserDeviceName(currentTimeEntry)
            if (deviceModel != null && deviceModel.isNotEmpty()) {
                if (deviceName != null && deviceName.isNotEmpty()) {
                    if (!deviceModel.contains("Desktop")) {
                        deviceModel += " | $deviceName"
                    }
                } else {
                    deviceModel = timeEntryFormatHelper.getActionDevice(currentTimeEntry)
                }
            } else {
                deviceModel = timeEntryFormatHelper.getActionDevice(currentTimeEntry)
            }
            if (deviceModel != null) {
                // Offline entries get the styled badge instead of the plain device line.
                if (currentTimeEntry!!.isOfflineMeta) {
                    loadOfflineStatus(deviceModel)
                } else {
                    viewTimeEntryUI?.showPersonDeviceModelAndNameInfo(deviceModel)
                }
            }
        }
    }

    private fun loadPersonName() {
        val name = currentTimeEntry?.person?.fullName
        if (name != null) {
            viewTimeEntryUI?.showPersonName(name)
        }
    }

    // Every branch ends in one of two states: the history button with the dots hidden (read-only),
    // or the dots with the history button hidden (editable). checkForApproval runs first in each
    // branch, so a blocked entry always gets the dots. Only the viewer's own or managed, visible
    // entry, with kiosk mode disabled and no editing restriction, reaches the editable state.
    private fun loadPopupMenu() {
        val currentPerson = personService.currentPerson
        val currentUser = userService.currentUser
        val timeEntryUser = currentTimeEntry?.person?.user

        // This branch applies when the viewer isn't the entry's user and lacks the update
        // permission. A null current person skips it.
        if (currentUser.objectId != timeEntryUser?.objectId && currentPerson != null &&
                !currentPerson.hasPermission(PermissionFlag.UPDATE_TIME_ENTRY.value)) {
            if (checkForApproval()) {
                return
            }
            viewTimeEntryUI?.showChangeHistoryButton()
            viewTimeEntryUI?.hidePopupMenuDots()
        } else {
            // && binds tighter than ||, so this reads as (restriction enabled and the viewer is a
            // member) or the entry is hidden.
            if (policiesPowerupRestrictActionLogEditing && userService.currentUser.isMember ||
                    currentTimeEntry?.hiddenAt != null) {
                if (checkForApproval()) {
                    return
                }
                viewTimeEntryUI?.showChangeHistoryButton()
                viewTimeEntryUI?.hidePopupMenuDots()
            } else {
                if (!userDefaults.getKioskDisabled(context)) {
                    if (checkForApproval()) {
                        return
                    }
                    viewTimeEntryUI?.showChangeHistoryButton()
                    viewTimeEntryUI?.hidePopupMenuDots()
                } else {
                    if (isOtherMembersData()) {
                        if (checkForApproval()) {
                            return
                        }
                        viewTimeEntryUI?.showChangeHistoryButton()
                        viewTimeEntryUI?.hidePopupMenuDots()
                        return
                    }
                    if (checkForApproval()) {
                        return
                    }
                    viewTimeEntryUI?.hideChangeHistoryButton()
                    viewTimeEntryUI?.showPopupMenuDots()
                }
            }
        }
    }

    // Image fallback order: local file cropped to the face rect, thumbnail URL, full image URL
    // with a face rect, the person's own image, then initials. The person-image step doesn't hide
    // the initials.
    private fun loadTimeEntryImage() {
        val bitMap = localFileService.loadFromDocs(currentTimeEntry?.imageLocalPath, context)
        if (bitMap != null) {
            val croppedBitMap = imageProcessingService.cropBitmap(bitMap, currentTimeEntry?.faceAreaRect)
            if (croppedBitMap != null) {
                viewTimeEntryUI?.showTimeEntryImageThumbnailFromBitmap(croppedBitMap)
                viewTimeEntryUI?.hidePersonInitials()
                return
            }
        }

        val thumbnailUrl = currentTimeEntry?.thumbnailUrl
        if (thumbnailUrl != null && thumbnailUrl.isNotEmpty()) {
            viewTimeEntryUI?.showTimeEntryImageThumbnailFromUrl(thumbnailUrl)
            viewTimeEntryUI?.hidePersonInitials()
            return
        }

        val imageUrl = currentTimeEntry?.imageUrl
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            val faceArea = currentTimeEntry?.faceAreaRect
            if (faceArea != null) {
                viewTimeEntryUI?.showTimeEntryImageFromUrl(imageUrl, faceArea)
                viewTimeEntryUI?.hidePersonInitials()
                return
            }
        }

        val person = currentTimeEntry?.person
        if (person != null) {
            val fallbackImageUrl = person.imageUrlPreferFullImage(false)
            if (fallbackImageUrl != null && fallbackImageUrl.isNotEmpty()) {
                viewTimeEntryUI?.showTimeEntryImageThumbnailFromUrl(fallbackImageUrl)
                return
            }
        }

        val initials = currentTimeEntry?.person?.initials
        if (initials != null) {
            viewTimeEntryUI?.showPersonInitials(initials)
        }
    }

    private fun loadViewDailyTimesheetButton() {
        // Shown only when kiosk mode is disabled, offline mode is off and the entry is the
        // viewer's own or belongs to a managed member.
        if (userDefaults.getKioskDisabled(context) && !parseCache.getOfflineModeEnabled(context) && !isOtherMembersData()) {
            viewTimeEntryUI?.showViewDailyTimesheetButton()
        } else {
            viewTimeEntryUI?.hideViewDailyTimesheetButton()
        }
    }

    // If cropping returns null, the screen is left unchanged.
    fun onPersonImageBitmapLoaded(bitmap: Bitmap, faceRect: Rect) {
        val croppedBitmap = imageProcessingService.cropBitmap(bitmap, faceRect)
        if (croppedBitmap != null) {
            viewTimeEntryUI?.showTimeEntryImageThumbnailFromBitmap(croppedBitmap)
            viewTimeEntryUI?.hidePersonInitials()
        }
    }

    fun onPersonImageBitmapFailed() {
        val initials = currentTimeEntry?.person?.initials
        if (initials != null) {
            viewTimeEntryUI?.showPersonInitials(initials)
        }
    }

    fun changeHistoryButtonClicked() {
        viewTimeEntryUI?.openChangeHistoryBottomSheet()
    }

    fun deleteTimeEntryButtonClicked() {
        val timeEntry = currentTimeEntry
        if (timeEntry != null) {
            viewTimeEntryUI?.openDeleteTimeEntryBottomSheet(timeEntry)
        }
    }

    fun openEditTimeEntryScreen() {
        val timeEntry = currentTimeEntry
        if (timeEntry != null) {
            val person = timeEntry.person
            // Nothing opens when the entry has no person.
            person?.let { viewTimeEntryUI?.showEditTimeEntryScreen(timeEntry, it) }
        }
    }

    // Everything waits for the approval lookup so that loadPopupMenu reads a fresh block flag. The
    // callback's results are not used here.
    fun loadData() {
        loadApprovals { approvalList: List<Approval?>?, e: ParseException? ->
            loadGeoFences()
            loadPopupMenu()
            loadViewDailyTimesheetButton()
            loadLogErrorEntry()
            loadTimeEntryImage()
            loadPersonName()
            loadPersonDeviceInfo()
            loadAction()
            loadActivity()
            loadClient()
            loadNotes()
            loadActionLog()
        }
    }

    fun openDailyTimesheetScreen() {
        if (currentTimeEntry != null) {
            val person = currentTimeEntry?.person
            person?.let {
                val timeEntryDate = currentTimeEntry?.date
                if (timeEntryDate != null) {
                    // Builds a timesheet presenter for the entry's person and day, hands it over
                    // through the event bus, then closes this screen. Both the person and the date
                    // must be present.
                    val customTimesheetPresenter = TimesheetPresenter(powerUpArray, it, timeEntryDate, context, socketStatus, "team_timesheets")
                    eventBusService.postNewEvent(OpenCustomTimesheetEvent(EventBusEventType.OPEN_CUSTOM_TIMESHEET, customTimesheetPresenter))
                    viewTimeEntryUI?.closeScreen()
                }
            }
        }
    }

    fun openPopupMenu() {
        // The locked menu is chosen from the flag set by the latest successful approval lookup.
        if (!isTimeEntryBlockedByApproval) {
            viewTimeEntryUI?.showPopupMenu()
        } else {
            viewTimeEntryUI?.showLockedForApprovalsPopupMenu()
        }
    }

    fun editTimeEntryButtonClicked() {
        val timeEntry = currentTimeEntry
        if (timeEntry != null) {
            val person = timeEntry.person
            if (person != null) {
                val metaData = timeEntry.meta
                // JSONObject.optString returns "web" when the key is absent. A null meta gives
                // null, which also leads to the edit screen.
                val appName = metaData?.optString("app", "web")
                // Desktop-made entries get a warning dialog instead of opening the editor
                // directly.
                if (appName == "desktop") {
                    viewTimeEntryUI?.showProductivityDataLostWarningDialogWhenEdit()
                } else {
                    viewTimeEntryUI?.showEditTimeEntryScreen(timeEntry, person)
                }
            }
        }
    }
}
