/*
 * Fills one TeamActionUI row from a single time entry: the name, the time, a photo or initials,
 * the activity, the in or out action and any upload error. The UI must be attached with setUI
 * before loadData, because every step writes through the nullable teamActionUI and does nothing
 * while it is null. loadData runs its private loaders in a fixed order, and only when the entry
 * has a person. tapped hands the same entry and log entry to the shared TeamActionLogPresenter.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.graphics.Color
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.UploadLogEntry
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.helpers.TimeEntryFormatHelper
import io.jibble.core.jibbleframework.interfaces.TeamActionUI
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.LocalFileService
import io.jibble.core.jibbleframework.service.ParseCache
import io.jibble.core.jibbleframework.service.TimeEntryService
import io.jibble.core.jibbleframework.service.UserDefaults
import io.jibble.core.jibbleframework.service.UserService

class TeamActionPresenter(
    private val timeEntry: TimeEntry?,
    var actionLogPresenter: TeamActionLogPresenter,
    var logEntry: UploadLogEntry?,
    val context: Context,
    val isSocketStatus: Boolean
) {
    /**
     * Every call made before setUI, or after setUI(null), does nothing.
     */
    var teamActionUI: TeamActionUI? = null

    var companyService: CompanyService
    var imageProcessingService: ImageProcessingService
    var localFileService: LocalFileService
    var userService: UserService
    var timeHelper: DateTimeHelper
    var timeEntryFormatHelper: TimeEntryFormatHelper
    var timeEntryService: TimeEntryService
    var userDefaults: UserDefaults
    var parseCache: ParseCache

    /**
     * Each presenter builds its own helper instances; the fields are var, so a caller can swap
     * them after construction and before loadData.
     */
    init {
        companyService = CompanyService()
        imageProcessingService = ImageProcessingService()
        localFileService = LocalFileService()
        userService = UserService()
        timeHelper = DateTimeHelper()
        timeEntryFormatHelper = TimeEntryFormatHelper()
        timeEntryService = TimeEntryService()
        userDefaults = UserDefaults()
        parseCache = ParseCache()
    }

    private fun loadAction() {
        // Code 1 shows the in action and code 2 the out action; any other code, or a null entry,
        // leaves the action view as it was, since no hide call is made.
        if (this.timeEntry?.action == 1) {
            this.teamActionUI?.showInAction()
        } else if (this.timeEntry?.action == 2) {
            this.teamActionUI?.showOutAction()
        }
    }

    private fun loadActivity() {
        val activity = this.timeEntry?.activity
        if (activity != null) {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            val color = Color.parseColor(activity.color)
            var name = activity.name
            // Names over 19 characters are cut; a 25-character name becomes its first 19
            // characters plus "..." (22 in all), while a name of exactly 19 stays whole.
            if (name.length > 19) {
                name = name.substring(0, 19) + "..."
            }
            this.teamActionUI?.showActivity(name, color)
        } else {
            this.teamActionUI?.hideActivity()
        }
    }

    private fun loadName(shouldPutInMultiTeamSupport: Boolean) {
        // The combined "name @ company" text needs all three conditions and is never shortened,
        // unlike the single-name branch below.
        if (shouldPutInMultiTeamSupport && !userDefaults.getKioskDisabled(context) && userDefaults.getMultiTeamEnabled(
                context
            )
        ) {
            this.teamActionUI?.showName("${this.timeEntry?.person?.fullName} @ ${this.timeEntry?.person?.company?.name}")
        } else {
            val person = this.timeEntry?.person
            // Without a person no showName call is made, so a reused row keeps its previous name.
            if (person != null) {
                var fullName = person.fullName
                if (fullName.length > 19) {
                    fullName = fullName.substring(0, 19) + "..."
                }
                this.teamActionUI?.showName(fullName)
            }
        }
    }

    private fun loadPersonImage() {
        // Image sources are tried in order: a local file cropped to faceAreaRect, then
        // thumbnailUrl, imageUrl, the person's image and finally initials; an empty URL string
        // falls through to the next source.
        val localImage = localFileService.loadFromDocs(timeEntry?.imageLocalPath, context)
        if (localImage != null) {
            val image = imageProcessingService.cropBitmap(localImage, this.timeEntry?.faceAreaRect)
            this.teamActionUI?.showPersonThumbnailImage(image)
            this.teamActionUI?.hidePersonInitials()
        } else if (this.timeEntry?.thumbnailUrl != null && this.timeEntry?.thumbnailUrl!!.length > 0) {
            this.teamActionUI?.showPersonThumbnailImage(this.timeEntry?.thumbnailUrl!!)
            this.teamActionUI?.hidePersonInitials()
        } else if (this.timeEntry?.imageUrl != null && this.timeEntry?.imageUrl!!.length > 0) {
            // Unlike the thumbnail branches, this one uses faceAreaRect when present; an entry with
            // an imageUrl but no face area shows the image uncropped.
            val faceAreaRect = this.timeEntry?.faceAreaRect
            if (faceAreaRect != null) {
                this.teamActionUI?.showPersonalImage(
                    this.timeEntry?.imageUrl!!,
                    faceAreaRect
                )
            } else {
                this.teamActionUI?.showPersonThumbnailImage(this.timeEntry?.imageUrl!!)
            }
            this.teamActionUI?.hidePersonInitials()
        } else if (this.timeEntry?.person?.imageUrlPreferFullImage(false) != null) {
            this.teamActionUI?.showPersonThumbnailImage(this.timeEntry?.person?.imageUrlPreferFullImage(false)!!)
        } else if (timeEntry?.person?.initials != null) {
            timeEntry?.person?.initials?.let { this.teamActionUI?.showPersonInitials(it) }
        }
    }

    private fun loadUploadLogEntry(shouldPutInMultiTeamSupport: Boolean) {
        if (logEntry != null) {
            // For code 42 with text "Timeout", multi-team mode shows "Error 42 - Timeout", and
            // otherwise "Error 42 occurred when trying to jibble."
            val message =
                if (shouldPutInMultiTeamSupport) "Error ${logEntry?.code} - ${logEntry?.text}" else "Error ${logEntry?.code} occurred when trying to jibble."
            this.teamActionUI?.showErrorLog(message)
        } else {
            this.teamActionUI?.hideErrorLog()
        }
    }

    /// Initial loading
    fun loadData(shouldPutInMultiTeamSupport: Boolean) {
        // With a null entry or person nothing is shown or hidden, so the row keeps whatever it
        // showed before.
        if (this.timeEntry?.person != null) {
            this.loadName(shouldPutInMultiTeamSupport)
            this.loadTime()
            this.loadPersonImage()
            this.loadActivity()
            this.loadAction()
            this.loadUploadLogEntry(shouldPutInMultiTeamSupport)
        }
    }

    private fun loadTime() {
        // The entry's date is formatted by the DateTimeHelper; loadData reaches this only when the
        // entry is non-null.
        teamActionUI?.showTime(timeHelper.timeString(this.timeEntry?.getDate()))
    }

    fun setUI(teamActionUI: TeamActionUI?) {
        this.teamActionUI = teamActionUI
    }

    fun tapped() {
        // Both values may be null; the log presenter decides what to open.
        actionLogPresenter.openTimeEntry(this.timeEntry, this.logEntry)
    }
}
