/*
 * Shows a time entry's snapshot and its time in a popup. loadData shows the image first,
 * preferring a local file cropped to the face area and falling back to the person's image URL, and
 * then shows the time and date. Every display call goes through a nullable UI, so nothing is shown
 * before setUI or after detachUI. Only the entry survives parceling. A restored presenter gets the
 * Parse application context and fresh services, and needs setUI again.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.parse.Parse
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.interfaces.SnapPopupUI
import io.jibble.core.jibbleframework.service.LocalFileService

class SnapPopupPresenter(val timeEntry: TimeEntry, val context:Context) : Parcelable {

    var snapPopupUI: SnapPopupUI? = null
    var localFileService = LocalFileService()
    var imageProcessingService = ImageProcessingService()
    var dateTimeHelper = DateTimeHelper()

    private fun loadDateTime() {
        var timeString = dateTimeHelper.timeString(timeEntry.date)
        var dateString = dateTimeHelper.dateString(timeEntry.date)


        snapPopupUI?.let {
            // Time comes first and date second, joined by " - ".
            it.showDateTime(timeString + " - " + dateString)
        }
    }


    private fun loadImage() {

        // With no local path the file is not read. If the path is set but loading returns null,
        // the URL fallback is used as well.
        var imageBitmap = if(timeEntry.imageLocalPath!= null)  localFileService.loadFromDocs(timeEntry.imageLocalPath, context) else null
        if (imageBitmap != null) {
            // The local image is cropped to the entry's faceAreaRect before it is displayed. The
            // URL image is shown uncropped.
            var faceCroppedBitmap = imageProcessingService.cropBitmap(imageBitmap, timeEntry.faceAreaRect)
            snapPopupUI?.let {
                it.showImage(faceCroppedBitmap)
            }

        } else {
            var imageUrl = timeEntry.person?.imageUrlPreferFullImage(true)
            // If the entry has no person or no URL, no image is shown.
            imageUrl?.let {
                snapPopupUI?.let {
                    it.showImageWithURL(imageUrl)
                }
            }
        }

    }

    fun loadData() {
        loadImage()
        loadDateTime()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the entry is written. A Context cannot be parceled, so createFromParcel gives the
     * restored presenter the application context.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(timeEntry,flags)
    }

    fun detachUI() {
        snapPopupUI = null
    }

    class Creator : Parcelable.Creator<SnapPopupPresenter> {
        override fun createFromParcel(parcel: Parcel): SnapPopupPresenter {
            // The entry read back must not be null, or restoring throws.
            return SnapPopupPresenter(parcel.readParcelable<TimeEntry>(SnapPopupPresenter::class.java.classLoader)!!,Parse.getApplicationContext())
        }

        override fun newArray(size: Int): Array<SnapPopupPresenter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SnapPopupPresenter> = Creator()

    }

    /**
     * Accepts null, which detaches the UI the same way detachUI does.
     */
    fun setUI(snapPopupUI: SnapPopupUI?) {
        this.snapPopupUI = snapPopupUI
    }
}
