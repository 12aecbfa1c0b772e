/*
 * Fills one row of a timesheet day-detail list from a single time entry by calling a row UI
 * interface. setUI must come before loadData, because loadData writes every result through that
 * interface. loadData then sets the image, time, action, activity, duration and deleted-state
 * look, in that order. When isPreviousDay is true, the time gets a relative date, the image and
 * activity are hidden, and initials are never shown. Taps on the row go to the parent presenter
 * with this entry.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.graphics.Color
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.interfaces.TimesheetDayDetailCellUI
import io.jibble.core.jibbleframework.service.LocalFileService

class TimesheetDayDetailCellPresenter(
    val timeEntry: TimeEntry,
    private val duration: String,
    val isPreviousDay: Boolean,
    val isClickable: Boolean,
    val isSwipeable: Boolean,
    val isDeletedEntry: Boolean,
    val timesheetDayDetailPresenter: TimesheetDayDetailPresenter,
    val context: Context
) {
    /**
     * lateinit, so calling loadData before setUI throws UninitializedPropertyAccessException.
     */
    private lateinit var timesheetDayDetailCellUI: TimesheetDayDetailCellUI
    var dateTimeHelper = DateTimeHelper()
    var localFileService: LocalFileService = LocalFileService()
    var imageProcessingService: ImageProcessingService = ImageProcessingService()

    fun setUI(timesheetDayDetailCellUI: TimesheetDayDetailCellUI) {
        this.timesheetDayDetailCellUI = timesheetDayDetailCellUI
    }

    /**
     * loadAction runs after loadPersonImage, so for previous-day rows its hide calls win over any
     * image just shown.
     */
    fun loadData() {
        loadPersonImage()
        loadActionTime()
        loadAction()
        loadActivityIndicator()
        loadActionDuration()
        loadDeletedTimeEntry()
    }

    private fun loadActionDuration() {
        timesheetDayDetailCellUI.showActionDuration(duration)
    }

    private fun loadDeletedTimeEntry() {
        if (isDeletedEntry) {
            this.timesheetDayDetailCellUI.reduceAlphaForDeletedTimeEntry()
        } else {
            this.timesheetDayDetailCellUI.resetAlphaForActiveTimeEntry()
        }
    }

    /**
     * Picks the first image source that is present: the local file cropped to faceAreaRect, then
     * the entry's thumbnail URL, then a pending placeholder, then the person's non-full image URL.
     * Initials are the last fallback and are skipped for previous-day rows.
     */
    private fun loadPersonImage() {
        val faceImage = localFileService.loadFromDocs(timeEntry.imageLocalPath, context)
        val remoteUrl = timeEntry.person?.imageUrlPreferFullImage(false)
        if (faceImage != null) {
            val img = imageProcessingService.cropBitmap(faceImage, timeEntry.faceAreaRect)
            timesheetDayDetailCellUI.showPersonThumbnailImage(img)
        } else if (timeEntry.thumbnailUrl != null && timeEntry.thumbnailUrl?.length!!.toInt() > 0) {
            timesheetDayDetailCellUI.showPersonThumbnailImage(timeEntry.thumbnailUrl!!)
        } else if (timeEntry.imagePending) {
            timesheetDayDetailCellUI.showImagePending()
        } else if (remoteUrl != null && remoteUrl.length > 0) {
            timesheetDayDetailCellUI.showPersonThumbnailImage(remoteUrl)
        } else if (isPreviousDay) { //for previous day record, we do not show initials image
        } else {
            val initials = timeEntry.person.initials
            if (initials != null) {
                timesheetDayDetailCellUI.showPersonInitials(initials)
            }
        }
    }

    /**
     * Previous-day rows show the relative date, a comma, then the time, and use a smaller font.
     * Other rows show only the time.
     */
    private fun loadActionTime() {
        if (isPreviousDay) {
            val str = dateTimeHelper.dateTimeRelativeString(timeEntry.date) + ", " + dateTimeHelper.timeString(timeEntry.date)
            timesheetDayDetailCellUI.showActionTime(str)
            timesheetDayDetailCellUI.decreasePreviousEntryTimeFontSize()
        } else {
            val time = dateTimeHelper.timeString(timeEntry.date)
            timesheetDayDetailCellUI.showActionTime(time)
        }

    }

    private fun loadAction() {
        if (isPreviousDay) {
            timesheetDayDetailCellUI.showPreviousInAction()
            this.timesheetDayDetailCellUI.hidePersonImage()
            this.timesheetDayDetailCellUI.hidePersonInitials()
            timesheetDayDetailCellUI.hideActivity()
        } else {
            // Action 1 shows "in"; 2 and any other value show "out".
            when (timeEntry.action) {
                1 -> {
                    timesheetDayDetailCellUI.showInAction()
                }
                2 -> {
                    timesheetDayDetailCellUI.showOutAction()
                }
                else -> {
                    timesheetDayDetailCellUI.showOutAction()
                }
            }
        }
    }

    private fun loadActivityIndicator() {
        // For previous-day rows, loadAction has already hidden the activity.
        if (isPreviousDay) return
        val activity = timeEntry.activity
        if (activity != null) {
            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed.
            val color = Color.parseColor(activity.color)
            var activityLabel = activity.name
            // slice(0..19) keeps 20 characters, so a 25-character name becomes its first 20
            // characters plus "...". A name of exactly 20 characters also gets "..." added.
            if (activityLabel.length > 19) activityLabel = activityLabel.slice(IntRange(0, 19)) + "..."
            timesheetDayDetailCellUI.showActivity(color, activityLabel)
        } else {
            timesheetDayDetailCellUI.hideActivity()
        }
    }

    /**
     * Passes the entry to the parent presenter, which decides what a tap does.
     */
    fun onCellItemTapped() {
        timesheetDayDetailPresenter.tapped(timeEntry)
    }
}
