/*
 * Signs the current user out from the first-team screen, but only while the device has an internet
 * connection, and then returns the UI to the initial screen. signOut runs in a fixed order: it
 * shows the load indicator, clears the kiosk value, records the activity, resets log uploads, logs
 * the user out, resets stored defaults and analytics, hides the indicator and shows the initial
 * screen. The services are public vars, so they can be replaced. The presenter carries no state
 * through a parcel, and firstTeamUI must be set through setUI before signOut runs.
 */
package io.jibble.core.jibbleframework.presenters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.parse.Parse

import io.jibble.core.jibbleframework.interfaces.FirstTeamUI
import io.jibble.core.jibbleframework.service.AnalyticsService
import io.jibble.core.jibbleframework.service.ConnectionService
import io.jibble.core.jibbleframework.service.CrashAnalyticsService
import io.jibble.core.jibbleframework.service.UploadLogService
import io.jibble.core.jibbleframework.service.UserDefaults
import io.jibble.core.jibbleframework.service.UserService

@SuppressLint("ParcelCreator")
class FirstTeamPresenter (val context: Context) : Parcelable{

    /**
     * lateinit, so any call to signOut before setUI throws.
     */
    lateinit var firstTeamUI: FirstTeamUI

    var connectionService = ConnectionService()
    var userDefaults = UserDefaults()
    var crashAnalyticsService = CrashAnalyticsService()
    var uploadLogService = UploadLogService()
    var userService = UserService()
    var analyticsService = AnalyticsService()

    fun signOut() {
        if (connectionService.hasInternetConnection(context)) {
            firstTeamUI.showLoadIndicator()
            userDefaults.removeKioskValue(context)
            crashAnalyticsService.logActivity("FirstTeam:SignOut")
            uploadLogService.reset()
            userService.logOut()
            userDefaults.reset(context)
            analyticsService.reset()
            firstTeamUI.hideLoadIndicator()
            firstTeamUI.showInitialScreen()
        } else {
            // When offline nothing is cleared and the user stays signed in.
            firstTeamUI.showInternetConnectionRequiredWarning()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nothing is written: a Context cannot be parceled, so a restored presenter takes the
     * application context, gets fresh services and needs setUI again.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
    }

    class Creator : Parcelable.Creator<FirstTeamPresenter> {
        override fun createFromParcel(parcel: Parcel): FirstTeamPresenter {
            // Parse.getApplicationContext depends on Parse having been initialized, so a restore
            // before that point has no valid context.
            return FirstTeamPresenter(Parse.getApplicationContext())
        }

        override fun newArray(size: Int): Array<FirstTeamPresenter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FirstTeamPresenter> = Creator()
    }

    fun setUI(firstTeamUI:FirstTeamUI) {
        this.firstTeamUI = firstTeamUI
    }



}
