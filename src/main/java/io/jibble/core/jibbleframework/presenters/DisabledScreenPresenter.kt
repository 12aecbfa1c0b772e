/*
 * Fills a screen that tells the user a feature is unavailable, picking the header and info texts
 * by screen type. It is Parcelable, so it can be passed between Android components. Only the title
 * and type are written to the parcel. Because the UI reference is lateinit, setUI must be called
 * before loadData, including after a restore, or loadData throws.
 */
package io.jibble.core.jibbleframework.presenters

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import io.jibble.core.jibbleframework.domain.DisabledScreenTypes
import io.jibble.core.jibbleframework.interfaces.DisabledScreenUI

@SuppressLint("ParcelCreator")
class DisabledScreenPresenter (val title:String, val disabledScreenType:DisabledScreenTypes) : Parcelable{

    lateinit var disabledScreenUI: DisabledScreenUI

    fun loadData(){
        disabledScreenUI.showToolbarTitle(title)
        // TRIAL_EXPIRED and DISABLED_IN_OUT show a header and an info text. HOME and TIMESHEETS
        // show a header only. Any other type shows nothing beyond the title.
        when(disabledScreenType) {
            DisabledScreenTypes.TRIAL_EXPIRED -> {
                disabledScreenUI.showTrialExpiredHeaderText()
                disabledScreenUI.showTrialExpiredInfoText()
            }
            DisabledScreenTypes.DISABLED_IN_OUT -> {
                disabledScreenUI.showDisabledInOutHeaderText()
                disabledScreenUI.showDisabledInOutInfoText()
            }
            DisabledScreenTypes.HOME -> {
                disabledScreenUI.showDisabledHomeHeaderText()
            }
            DisabledScreenTypes.TIMESHEETS -> {
                disabledScreenUI.showDisabledTimesheetHeaderText()
            }
            else -> {
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        // The type is stored by its enum name. valueOf throws when it reads a name the enum does
        // not contain.
        out.writeString(disabledScreenType.name)
    }

    class Creator : Parcelable.Creator<DisabledScreenPresenter> {
        override fun createFromParcel(parcel: Parcel): DisabledScreenPresenter {
            // Reads the two strings in the order they were written: title first, then type.
            return DisabledScreenPresenter(parcel.readString()!!, DisabledScreenTypes.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<DisabledScreenPresenter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DisabledScreenPresenter> = Creator()
    }

    fun setUI(ui:DisabledScreenUI) {
        disabledScreenUI = ui
    }



}
