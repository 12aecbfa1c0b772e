/*
 * Drives a camera screen that records a time entry with a photo and reports results to an
 * attachable UI. setUI must run first, because it creates the camera service that loadData,
 * startCamera and the camera-facing methods use. loadData reads the power-up policy flags and asks
 * for camera permission. resume shows the clock, the person's last entry and the offline state.
 * initTimeEntryWithAction creates the entry and asks the UI for a picture, and processImage then
 * saves the resized snapshot and opens the confirmation view. The entry, the last known entry and
 * the flash flag are shared between these calls.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

import androidx.fragment.app.Fragment

import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUp
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.Rectangle
import io.jibble.core.jibbleframework.domain.SocketTimeEntryEvent
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.DispatchGroup
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.interfaces.ZendeRiaUI
import io.jibble.core.jibbleframework.service.CameraService
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.CrashAnalyticsService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.LocalFileService
import io.jibble.core.jibbleframework.service.ParseCache
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.PowerUpService
import io.jibble.core.jibbleframework.service.TimeEntryService
import io.jibble.core.jibbleframework.service.UserDefaults

import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.UUID

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Constructor values are the defaults; readArguments may later replace person, company and
 * socketStatus.
 */
class ZendeRiaPresenter(var person: Person, var company: Company, var powerUpArray: PowerUpArray, var context: Context, var socketStatus: Boolean) {
    var zendeRiaUI: ZendeRiaUI? = null
    lateinit var cameraService: CameraService

    var userDefaults: UserDefaults = UserDefaults()
    var localFileService = LocalFileService()
    var crashAnalyticsService = CrashAnalyticsService()
    var imageProcessingService = ImageProcessingService()

    var timeEntryService: TimeEntryService = TimeEntryService()

    var timeHelper = DateTimeHelper()
    var companyService: CompanyService = CompanyService()
    var personService: PersonService = PersonService()
    var eventBusService: EventBusService = EventBusService()
    var parseCache = ParseCache()

    var powerUpService: PowerUpService = PowerUpService()

    private var isCameraFlash: Boolean = false
    var policiesPowerupForceSelfies = false
    var policiesPowerupRestrictMobileJibbles = false

    private var lastTimeEntry: TimeEntry? = null
    private var previousInTimeEntry: TimeEntry? = null
    /**
     * This is set either by initTimeEntryWithAction or by readArguments. processImage reads it, so
     * one of them must run first or the lateinit access throws.
     */
    private lateinit var timeEntry: TimeEntry

    // Scales the guide rectangle into the coordinates of the image resized to PARSE_IMAGE_WIDTH
    private fun faceAreaRect(big: Rectangle, small: Rectangle): Rectangle {
        val scaleFactor = 480f / big.width()
        val x: Int = (small.left * scaleFactor).toInt()
        val y: Int = ((small.top - big.top) * scaleFactor).toInt()
        val right: Int = (small.right * scaleFactor).toInt()
        val bottom = ((small.bottom - big.top) * scaleFactor).toInt()

        return Rectangle(x, y, right, bottom)
    }

    //PowerUps
    private fun findPoliciesPowerUp() {
        // Reloads from cache on each call, replacing the array passed to the constructor. The two
        // policy flags keep their previous values when the cached array has no power-ups.
        powerUpArray = powerUpService.getPowerUpArrayFromCache(companyService.currentCompanyArray, context)

        if (powerUpArray.powerUps == null)
            return

        policiesPowerupForceSelfies = powerUpArray.isPoliciesPowerupForceSelfies
        policiesPowerupRestrictMobileJibbles = powerUpArray.isPoliciesPowerupRestrictMobileJibbles
    }

    //Last Time Entries
    private fun findLastTimeEntryForPerson(group: DispatchGroup) {
        // Enters the group on both paths and leaves once per path, so the group's count is
        // balanced whichever source is used.
        group.enter()

        // Offline mode reads the cached entry synchronously. Otherwise the service callback stores
        // the first element, and an empty or null result keeps the earlier value.
        if (parseCache.getOfflineModeEnabled(context)) {
            lastTimeEntry = personService.findLastTimeEntryFromCacheForPerson(person, socketStatus, context)
            group.leave()
        } else {
            timeEntryService.findLastTimeEntry(person, socketStatus, context) { array, _ ->
                if (array != null && array.size != 0) {
                    lastTimeEntry = array[0]
                }
                group.leave()
            }
        }
    }

    private fun findPreviousInEntry(group: DispatchGroup) {
        val offline = parseCache.getOfflineModeEnabled(context)

        // Offline, the group is never entered, so only the last-entry lookup is counted.
        if (offline) return

        group.enter()

        timeEntryService.timeEntryWithPreviousInActionForPerson(person, socketStatus, context) { array, _ ->
            if (array != null && !array.isEmpty()) {
                previousInTimeEntry = array[0]
            }
            group.leave()
        }
    }

    private fun loadLastAndPrevInTimeEntriesWithGroup() {
        val group = DispatchGroup()
        findLastTimeEntryForPerson(group)
        findPreviousInEntry(group)

        // presentLastTimeEntry is given as the group's notify callback, after both lookups are
        // started. previousInTimeEntry is stored here but not read anywhere in this class.
        group.notify { presentLastTimeEntry() }
    }

    //Present
    private fun presentDateTime() {
        val date = Date()
        val time = timeHelper.timeString(date)
        val dateTimeString = time + " " + timeHelper.shortDateString(date)
        val attributedString = SpannableStringBuilder()
        attributedString.append(dateTimeString)
        // Only the time part is bolded. If the time string has 5 characters, the span covers
        // indices 0 to 4 and the date stays plain.
        attributedString.setSpan(StyleSpan(Typeface.BOLD), 0, time.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        zendeRiaUI?.showDateTime(attributedString)
    }

    private fun presentLastTimeEntry() {
        // When no entry is known, nothing is shown or hidden. An entry without an "action" field
        // hides the previous-entry view.
        lastTimeEntry?.let {
            if (!it.has("action")) {
                zendeRiaUI?.hidePrevJibble()
                return
            }
            showLastAction(it)
        }
    }

    private fun presentOfflineStatus() {
        val offline = parseCache.getOfflineModeEnabled(context)

        // The button is only shown here and never hidden, so a later online resume leaves it as it
        // was.
        if (offline) {
            zendeRiaUI?.showOfflineButton()
        }
    }

    private fun showLastAction(entry: TimeEntry) {
        when (entry.action) {
            // Only action 1 counts as "in"; every other value, including null, is shown as "out".
            1 -> zendeRiaUI?.showLastInInfo()

            else -> zendeRiaUI?.showLastOutInfo()

        }
        zendeRiaUI?.showLastActionTimeAgo(DateTimeHelper.dateRelativeString(entry.date))

        if (entry.activity != null) {
            val activityColor = Color.parseColor(entry.activity.color)

            var activityTitle = entry.activity.name
            // slice(0..25) keeps 26 characters. A 30-character name therefore becomes its first 26
            // characters followed by "...".
            if (activityTitle.length > 25) {
                activityTitle = activityTitle.slice(0..25) + "..."
            }

            zendeRiaUI?.showLastActionActivity(activityTitle, activityColor)

        } else {
            zendeRiaUI?.hideLastActionActivity()
        }
    }

    //Camera Snap
    fun cameraPermissionDenied() {
        crashAnalyticsService.logActivity("ZendeRiaPresenter:CameraPermissionDenied")

        // The branch order matters. A forced-selfie policy that currently applies shows the
        // restriction alert first. If selfies are not disabled, the user is warned. Only when
        // selfies are disabled is the permission event posted.
        if (policiesPowerupForceSelfies && userDefaults.haveToApplyPowerUps(context)) {
            crashAnalyticsService.logActivity("ZendeRiaPresenter:ShowJibblesRestrictedCameraAlert")
            zendeRiaUI?.showJibbleRestrictedCameraAlert()
        } else if (!userDefaults.getSelfieDisabled(context)) {
            crashAnalyticsService.logActivity("ZendeRiaPresenter:ShowSelfieSettingsEnabledWarning")
            zendeRiaUI?.showSelfieSettingEnabledWarning()
        } else {
            cameraPermissionsNotEnabled()
        }
    }

    fun frontCameraFlashToggled() {
        // Forces the flash off, so the next toggleFlash turns it on again.
        isCameraFlash = false
        zendeRiaUI?.disableFlash()
    }

    fun initTimeEntryWithAction(action: Int?) {
        // The action is assigned again after newInstance, so the entry carries it whatever
        // newInstance does with it.
        timeEntry = timeEntryService.newInstance(action, person)
        timeEntry.action = action
        zendeRiaUI?.showLoadIndicator()
        zendeRiaUI?.takePicture()
    }

    fun loadData() {
        findPoliciesPowerUp()
        crashAnalyticsService.logActivity("ZendeRia:Load")
        // Policies are refreshed before the permission check. Permission is requested only when
        // the camera is not yet enabled.
        if (cameraService.isCameraEnabled()) {
            return
        }
        cameraService.requestPermissions()
    }

    fun onCreate() {
        // The check avoids registering the same presenter twice when onCreate runs again.
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this)
        }
    }

    /**
     * With ThreadMode.MAIN, EventBus calls this handler on the main thread. Event types other than
     * POWERUPS_CHANGED are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPowerUpsChanged(eventType: EventBusEventType) {
        if (eventType === EventBusEventType.POWERUPS_CHANGED) {
            loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketTimeEntryAdded(socketTimeEntryEvent: SocketTimeEntryEvent) {
        if (socketTimeEntryEvent.eventBusEventType === EventBusEventType.TIME_ENTRY_SAVED) {
            // Only saved-entry events update the last entry, and the screen is not redrawn until
            // the next resume.
            entryAddedAction(socketTimeEntryEvent.timeEntry)
        }
    }

    fun processImage(bitmap: Bitmap, previewRect: Rectangle, guideRect: Rectangle, scaleFactor: Int) {
        crashAnalyticsService.logActivity("ZendeRia:ProcessImage")
        val smallImage = imageProcessingService.resizeBitmap(bitmap, PARSE_IMAGE_WIDTH)
        val fileName = uniqueFileName()

        try {
            // On IOException the load indicator is hidden, an error is shown and the method
            // returns, leaving timeEntry without an image path or face area.
            localFileService.saveToDocs(smallImage, "snaps", fileName, scaleFactor, context)

        } catch (e: IOException) {
            zendeRiaUI?.hideLoadIndicator()
            zendeRiaUI?.showConnectionError(e)
            return
        }
        // The path is relative to the documents folder, combining the "snaps" folder and the file
        // name used for saving.
        timeEntry.imageLocalPath = "snaps/$fileName"
        timeEntry.setFaceAreaRect(faceAreaRect(previewRect, guideRect))
        zendeRiaUI?.hideLoadIndicator()

        val powerUps = powerUpArray.powerUps

        // With no cached power-ups the confirmation view is never opened, although the load
        // indicator has already been hidden.
        if (powerUps == null) return

        val powerUpArrayList = ArrayList<PowerUp>()
        // The power-ups are copied into a fresh ArrayList so the UI gets its own list rather than
        // the array's collection.
        powerUpArrayList.addAll(powerUps)

        zendeRiaUI?.showConfirmTimeEntry(timeEntry, person, company, powerUpArrayList, socketStatus)
    }

    fun readArguments(timeEntry: TimeEntry?, person: Person?, company: Company?, isSocketEnabled: Boolean?) {
        // Each null argument keeps the current value, so callers can override only some of these
        // fields.
        if (timeEntry != null) {
            this.timeEntry = timeEntry
        }

        if (person != null) {
            this.person = person
        }

        if (company != null) {
            this.company = company
        }

        if (isSocketEnabled != null)
            this.socketStatus = isSocketEnabled
    }

    fun resume() {
        crashAnalyticsService.logActivity("ZendeRia:StartPreview")
        presentDateTime()
        loadLastAndPrevInTimeEntriesWithGroup()
        presentOfflineStatus()
    }

    fun setInitialCameraFacing() {
        // The back camera is used when the stored preference asks for it or when the device has no
        // front camera.
        if (userDefaults.getRearCameraEnabled(context) || !cameraService.hasFrontCamera()) {
            zendeRiaUI?.startBackCamera()
        } else {
            zendeRiaUI?.startFrontCamera()
        }
    }

    fun setUI(zendeRiaUI: ZendeRiaUI, fragment: Fragment) {
        this.zendeRiaUI = zendeRiaUI
        cameraService = CameraService(fragment)
    }

    fun startCamera() {
        if (cameraService.isCameraEnabled()) {
            zendeRiaUI?.showCamera()
        }
    }

    fun toggleCamera() {
        crashAnalyticsService.logActivity("ZendeRia:Toggle")
        // Flips the stored preference and then reads it back. On a device without a front camera
        // the back camera stays in use either way.
        userDefaults.setRearCameraEnabled(!userDefaults.getRearCameraEnabled(context), context)

        if (userDefaults.getRearCameraEnabled(context) || !cameraService.hasFrontCamera()) {
            zendeRiaUI?.startBackCamera()
        } else {
            zendeRiaUI?.startFrontCamera()
        }
        // The flash button is set up again after each switch. isCameraFlash is not reset here.
        zendeRiaUI?.setupToggleFlashButton()
    }

    fun toggleFlash() {
        if (isCameraFlash) {
            zendeRiaUI?.disableFlash()
            isCameraFlash = false
        } else {
            zendeRiaUI?.enableFlash()
            isCameraFlash = true
        }
    }

    private fun entryAddedAction(lastTimeEntry: TimeEntry?) {
        // A null entry from the socket event leaves the known last entry unchanged.
        if (lastTimeEntry == null)
            return

        this.lastTimeEntry = lastTimeEntry
    }

    //Generators
    private fun uniqueFileName(): String {
        // A random UUID gives each snapshot its own name within "snaps".
        return UUID.randomUUID().toString() + ".jpeg"
    }

    //Events
    fun cameraPermissionsNotEnabled() {
        eventBusService.postNewEvent(EventBusEventType.CAMERA_PERMISSONS_NOT_ENABLED)
    }

    fun detachUI() {
        // Every UI call uses a safe call, so presenter methods and async callbacks do nothing
        // visible after detaching.
        zendeRiaUI = null
    }

    fun onDestroy() {
        // Pairs with onCreate; after this, bus events no longer reach the presenter.
        eventBusService.unRegisterEvents(this)
    }

    fun pause() {
        crashAnalyticsService.logActivity("ZendeRia:StopPreview")
    }

    companion object {
        /**
         * Width passed to resizeBitmap in processImage; faceAreaRect scales to the same width with
         * its 480f literal.
         */
        const val PARSE_IMAGE_WIDTH = 480
    }
}
