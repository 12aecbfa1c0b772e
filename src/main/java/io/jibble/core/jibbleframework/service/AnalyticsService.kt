package io.jibble.core.jibbleframework.service

import android.app.Application
import android.content.Context

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.parse.FunctionCallback
import com.parse.ParseException

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.User

import org.json.JSONObject

class AnalyticsService {
    private val parseCloudCallWrapper = ParseCloudCallWrapper()
    private val userService = UserService()
    private val userDefaults = UserDefaults()
    private var gaTracker: Tracker? = null

    private var googleAnalytics: GoogleAnalytics? = null
    private var mixpanel: MixpanelAPI? = null

    /**
     * Create instance of com.mixpanel.android.mpmetrics.MixpanelAPI library
     * This can be used to track analytic event.
     *
     * @param appContext app context
     * @param apiToken app api token
     * @param user current logged in user
     * @param company currently selected company
     */
    fun createMixpanel(appContext: Context, apiToken: String, user: User, company: Company) {
        // Members are never tracked: no Mixpanel instance is created for them, and
        // trackMixpanelEvent then finds mixpanel null.
        if (userService.currentUser.isMember) {
            return
        }

        this.mixpanel = MixpanelAPI.getInstance(appContext, apiToken, true)
        this.mixpanel?.let {
            it.identify(user.objectId)

            val props = JSONObject()
            props.put("TeamId", company.objectId)
            props.put("TeamName", company.name)
            props.put("\$first_name", user.firstName)
            props.put("\$last_name", user.lastName)
            props.put("\$email", user.email)
            // True only when two or more companies are multi-selected, e.g. one selected id gives
            // false.
            props.put("MultiTeam", (userDefaults.getMultiSelectedCompanyIds(appContext)?.size ?: 0) >= 2)

            // To send properties ("traits"), use People.set
            it.people.set(props)

            // TeamId as a super property is attached to every later tracked event, not only to the
            // profile.
            val superProps = JSONObject()
            superProps.put("TeamId", company.objectId)
            it.registerSuperProperties(superProps)

            it.setGroup("Teams", company.objectId)
        }
    }

    /**
     * Set instance of Tracker and track ga event by calling sendGAEvent()
     *
     * @param trackingId google analytics tracker configuration resource id
     * @param context context
     */
    fun getDefaultGATracker(trackingId: Int, context: Context): Tracker? {
        // The tracker is created once and reused; a later call with a different trackingId still
        // returns the first tracker.
        googleAnalytics = GoogleAnalytics.getInstance(context)
        if (gaTracker == null) {
            gaTracker = googleAnalytics!!.newTracker(trackingId)
        }
        return gaTracker
    }

    /**
     * Initializes Intercom and registers the current user for admins/managers.
     *
     * @param application application
     * @param intercomApiKey intercom api key
     * @param intercomAppId intercom app id
     */
    fun initializeIntercom(application: Application, intercomApiKey: String, intercomAppId: String) {

        val user = userService.currentUser

        Intercom.initialize(application, intercomApiKey, intercomAppId)

        // setting user data only for admin/manager
        if ((user.isAdminOrOwner || user.isManager) && user.disableTrackingUsage != null) {
            val disableTrackingUsage = user.disableTrackingUsage
            if (disableTrackingUsage as Boolean) {
                saveUserDataForIntercom()
            }
        }
    }

    /**
     * Sets current logged in user to Intercom for analyze
     */
    fun saveUserDataForIntercom() {
        // Falls back to an unidentified Intercom user when nobody is logged in.
        val user = User.getCurrentUser()
        if (user != null) {
            setUser(user.objectId, user.email)
        } else {
            setUndefinedUser()
        }
    }

    /**
     * Update intercom user data
     *
     * @param companies users members companies
     * @param context context
     */
    fun updateUserData(companies: List<Company>, context: Context) {
        val params = HashMap<String , String>()
        params["platform"] = "android"
        val teamIds = getTeamIdsFromCompanies(companies)
        // teamId is sent only for exactly one company; with none or several the cloud function
        // receives the platform alone.
        if (teamIds != null && teamIds.size == 1) {
            params["teamId"] = teamIds[0]
        }

        parseCloudCallWrapper.callFunctionInBackground("updateIntercomUserData", params, object: FunctionCallback<Map<String, String>> {
            override fun done(respUserHash: Map<String, String>?, error: ParseException?) {
                //if error occured, don't set and return without error notification
                if (error != null){
                    return
                }

                if (respUserHash == null) {
                    return
                }

                if (respUserHash["userHash"] != null) {
                    Intercom.client().setUserHash(respUserHash["userHash"])
                }
            }
        }, context)
    }

    /**
     * Logout from Intercom
     */
    fun reset(){
        Intercom.client().logout()
    }

    private fun setUser(userId: String, email: String) {
        val registration = Registration.create().withUserId(userId).withEmail(email)
        Intercom.client().registerIdentifiedUser(registration)
    }

    private fun setUndefinedUser(){
        Intercom.client().registerUnidentifiedUser()
    }

    /**
     * Track the ga event by Tracker which is initialized in getDefaultGATracker()
     *
     * @param tracker GA tracker
     * @param category category
     * @param action action
     * @param label label
     * @param value value
     */
    fun sendGAEvent(tracker: Tracker, category: String?, action: String?, label: String?, value: Long) {
        val builder = HitBuilders.EventBuilder()

        // Null fields are left unset on the hit rather than sent as empty values.
        if (category != null) {
            builder.setCategory(category)
        }
        if (action != null) {
            builder.setAction(action)
        }
        if (label != null) {
            builder.setLabel(label)
        }
        builder.setValue(value)

        tracker.send(builder.build())
    }

    /**
     * Send google analytics screen view.
     *
     * @param tracker GA tracker
     * @param screenName screen name
     */
    fun sendGAScreen(tracker: Tracker, screenName: String){
        // The screen name is kept on the tracker, so later hits sent through it also carry this
        // name.
        tracker.screenName = screenName
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * Tracks a Mixpanel event with additional event data (not for members).
     *
     * @param eventKey event key, ex "Click registered time entry"
     * @param eventData event data
     */
    fun trackMixpanelEvent(eventKey: String, eventData: JSONObject) {
        if (!userService.currentUser.isMember && mixpanel != null) {
            mixpanel?.track(eventKey, eventData)
        }
    }

    /**
     * Overloaded method to allow simple track mixpanel tracking without additional event data
     */
    fun trackMixpanelEvent(eventKey: String) {
        if (!userService.currentUser.isMember && mixpanel != null) {
            mixpanel?.track(eventKey)
        }
    }

    /**
     * Flushes pending Mixpanel data.
     */
    fun destroyMixpanel() {
        // Only flushes queued events; the instance stays set and tracking still works afterwards.
        mixpanel?.flush()
    }

    /**
     * Returns null, not an empty list, for null or empty input.
     */
    private fun getTeamIdsFromCompanies(companies: List<Company>?): ArrayList<String>? {
        if (companies != null && companies.isNotEmpty()) {
            val companyArray = ArrayList<String>()
            for (company in companies) {
                companyArray.add(company.objectId)
            }
            return companyArray
        }
        return null
    }
}
