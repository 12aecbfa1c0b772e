/*
 * Drives the screen where a clock-in or clock-out time entry is confirmed before it is stored, and
 * renders everything through the nullable ConfirmTimeEntryUI. The host calls setUI and then
 * loadData. loadData reads the power-up flags, loads the person's activity and client mappings,
 * then loads the last entry, the previous "in" entry and the geofences in parallel before
 * presenting. Activity and client pickers share two working lists and two label-to-index maps that
 * must stay in step with each other. Location fixes are matched against geofences. saveTimeEntry
 * validates the entry, may ask for a passcode, then pins the entry and posts a saved event.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.parse.ParseException
import com.parse.ParseGeoPoint

import io.jibble.core.jibbleframework.domain.Activity
import io.jibble.core.jibbleframework.domain.Client
import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.GeoFence
import io.jibble.core.jibbleframework.domain.MixpanelEvent
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PersonActivityMapping
import io.jibble.core.jibbleframework.domain.PersonClientMapping
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.models.TimeEntrySavedEvent
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.DispatchGroup
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.helpers.TimeEntryFormatHelper
import io.jibble.core.jibbleframework.interfaces.ConfirmTimeEntryUI
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener
import io.jibble.core.jibbleframework.interfaces.PasscodeListener
import io.jibble.core.jibbleframework.service.ActivityService
import io.jibble.core.jibbleframework.service.ClientService
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.CrashAnalyticsService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.LocalFileService
import io.jibble.core.jibbleframework.service.LocationService
import io.jibble.core.jibbleframework.service.OfflineService
import io.jibble.core.jibbleframework.service.ParseCache
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.PowerUpService
import io.jibble.core.jibbleframework.service.TimeEntryImageUploader
import io.jibble.core.jibbleframework.service.TimeEntryService
import io.jibble.core.jibbleframework.service.UserDefaults
import io.jibble.core.jibbleframework.service.UserService

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * The constructor values seed the presenter, and readArguments can replace any of them later.
 * socketStatus is passed unchanged to every service lookup. Every collaborator is a public var
 * that starts with a default instance.
 */
class ConfirmTimeEntryPresenter(
    var timeEntry: TimeEntry,
    var person: Person,
    var company: Company,
    var powerUpArray: PowerUpArray,
    var context: Context,
    var socketStatus: Boolean
) : PasscodeListener, ForgotPasscodeListener {

    /**
     * Nullable so detachUI can drop the view. Every UI call goes through ?. or a null check, so
     * updates that arrive after a detach are ignored.
     */
    var confirmTimeEntryUI: ConfirmTimeEntryUI? = null
    /**
     * Set from cache in offline mode, or from the first result of the online lookup. validate
     * compares its action with the new entry's action to reject a second out, or a second in under
     * the in/out-order policy.
     */
    var lastTimeEntry: TimeEntry? = null
    var userService = UserService()
    var crashAnalyticsService: CrashAnalyticsService = CrashAnalyticsService()
    var activityService: ActivityService = ActivityService()
    var localFileService: LocalFileService = LocalFileService()
    var locationService: LocationService = LocationService()
    var personService: PersonService = PersonService()
    var clientService: ClientService = ClientService()
    var companyService: CompanyService = CompanyService()
    var timeEntryService: TimeEntryService = TimeEntryService()
    var imageProcessingService: ImageProcessingService = ImageProcessingService()
    var snapUploader: TimeEntryImageUploader = TimeEntryImageUploader()
    var userDefaults: UserDefaults = UserDefaults()
    var parseCache: ParseCache = ParseCache()
    var timeHelper: DateTimeHelper = DateTimeHelper()
    var eventBusService: EventBusService = EventBusService()
    var offlineService: OfflineService = OfflineService()
    var timeEntryFormatHelper: TimeEntryFormatHelper = TimeEntryFormatHelper()
    var powerUpService: PowerUpService = PowerUpService()
    /**
     * Current picks. selectedClient narrows the activity chooser and selectedActivity narrows the
     * client chooser.
     */
    private var selectedClient: Client? = null
    private var selectedActivity: Activity? = null
    /**
     * Filled by findPowerUps. It is read by validate and by locationPermissionDenied.
     */
    var isPoliciesPowerUpForceLocation = false
    /**
     * Only ever set to true, in checkGeoFenceLocation. While it is false and fences exist,
     * validate can refuse members under the force-geofencing policy.
     */
    private var isGeoFenceLocationSet = false
    /**
     * Full lists after the company filter, the member filter and sorting. The two selected lists
     * below are the subsets the choosers show, and they are reset to these full lists when both
     * the client and the activity are empty.
     */
    private var allClientsArray: MutableList<Client> = ArrayList()
    private var allActivitiesArray: MutableList<Activity> = ArrayList()
    private var selectedActivityClients: MutableList<Client> = ArrayList()
    private var selectedClientActivities: MutableList<Activity> = ArrayList()
    /**
     * Holds the error from whichever list fetch failed last. getAllActivitiesAndClients clears it
     * before fetching and checks it in its notify block.
     */
    private var parseException: ParseException? = null
    private var previousInTimeEntry: TimeEntry? = null
    /**
     * Company fences plus the person's own non-archived fences that have a location. It stays
     * empty in kiosk mode because loadGeoFences skips loading there.
     */
    private var geoFencesList: MutableList<GeoFence> = ArrayList()
    /**
     * Name of the fence matched by checkLocationInGeoFences. When it is empty, the UI shows
     * "Location" instead.
     */
    private var geoFenceName = ""
    /**
     * Each element is a map keyed by person id. isClientEnabled and isActivityEnabled only ever
     * read element 0.
     */
    var personClientMappingList: MutableList<Map<String, PersonClientMapping>> =
        ArrayList()
    var personActivityMappingList: MutableList<Map<String, PersonActivityMapping>> =
        ArrayList()
    /**
     * Maps a chooser label to its index in selectedClientActivities, and allClientsMap does the
     * same for selectedActivityClients. Duplicate names get an " (index)" suffix so that each
     * label resolves to one row.
     */
    private var allActivitiesMap = HashMap<String, Int>()
    private var allClientsMap = HashMap<String, Int>()
    /**
     * Default sort keys. findPowerUps overwrites both with the company's settings.
     */
    private var activitySortBySetting: String? = "createdAt"
    private var clientSortBySetting: String? = "createdAt"
    private var policiesPowerUpForceActivities = false
    private var activityPowerUpEnabled = false
    private var geolocationPowerUpEnabled = false
    private var clientPowerUpEnabled = false
    private var passcodePowerupEnabled = false
    /**
     * Centre of the fence that the last fix fell inside, or null. It is only recomputed when
     * fences exist and a fix is present, so otherwise the previous value is reused.
     */
    private var currentUserGeoFenceLocation: Location? = null
    private var policiesPowerUpForceInOutOrder = false
    private var policiesPowerUpForceGeoFencing = false
    /**
     * Keeps the not-in-geofence warning to a single showing.
     */
    private var isNotInGeoFenceWarningDisplayed = false
    /**
     * Last device fix passed to locationUpdated. The mock-location checks, the distance sort and
     * the authorised-locations sheet use it.
     */
    private var location: Location? = null


    /**
     * The client row is visible only for an in entry with both the client and activity power-ups
     * on. The label shows the picked client with a clear button; otherwise it shows "not billable"
     * when the picked activity is not billable; otherwise it shows a select prompt.
     */
    fun updateClientView() {
        if (clientPowerUpEnabled && activityPowerUpEnabled &&
            timeEntry.action != null && timeEntry.action == 1
        ) {

            confirmTimeEntryUI?.showClient()

        } else {

            confirmTimeEntryUI?.hideClient()
        }

        if (timeEntry.client != null) {

            if (confirmTimeEntryUI != null) {

                confirmTimeEntryUI!!.showClientLabel(timeEntry.client.name)
            }

            confirmTimeEntryUI?.showClientClearButton()

        } else if (timeEntry.activity != null && !timeEntry.activity.isBillable) {

            confirmTimeEntryUI?.showClientNotBillable()

        } else {

            confirmTimeEntryUI?.showSelectClient()

        }

        // With nothing picked, both choosers go back to the full lists, so an earlier narrowing
        // does not linger.
        if (timeEntry.client == null && timeEntry.activity == null) {

            selectedActivityClients = allClientsArray
            selectedClientActivities = allActivitiesArray
        }

        // Rebuilds the label map so that a label chosen in the client dialog resolves against the
        // current list.
        if (selectedActivityClients.isNotEmpty()) {

            fillAllClientsMap(selectedActivityClients)
        }
    }

    // Time entry action 1 is an "in" entry, action 2 an "out" entry.
    private fun checkForActivityRequired() {

        // The warning needs both the force-activities policy and the activity power-up. The early
        // return keeps the warning on screen for an in entry without an activity; every other case
        // falls through and hides it.
        if (policiesPowerUpForceActivities && activityPowerUpEnabled) {

            if (timeEntry.action != null &&
                timeEntry.action == 1 &&
                timeEntry.activity == null
            ) {

                confirmTimeEntryUI?.showActivityRequiredWarning()
                return
            }
        }

        confirmTimeEntryUI?.hideActivityRequiredWarning()
    }

    /**
     * The location parameter is the fix being processed, while the mock check reads the field
     * this.location. Inside a fence, the entry takes the fence centre, not the raw fix, and a pin
     * with 1 is drawn only if the entry had no location yet. Outside every fence, the entry takes
     * the raw fix only when it has no location. With no fences, the pin uses 1 and the warning is
     * hidden; with fences, the geolocation power-up and kiosk mode off, it uses 0 and shows the
     * warning once.
     */
    private fun checkGeoFenceLocation(location: Location?, currentUserGeoFenceLocation: Location?) {

        if (currentUserGeoFenceLocation != null) {

            if (!timeEntry.hasLocation()) {

                confirmTimeEntryUI?.showLocation(currentUserGeoFenceLocation, 1)
            }
            // The fence centre is what gets saved, so two fixes inside the same fence store the
            // same coordinates.
            timeEntry.location = currentUserGeoFenceLocation

            isGeoFenceLocationSet = true

            if (!locationService.isMockLocationEnabled(context, this.location)) {

                confirmTimeEntryUI?.hideNotInGeoFenceWarning()
                confirmTimeEntryUI?.showLocationGeoFenceName(if (geoFenceName.isEmpty()) "Location" else geoFenceName)
            }

        } else if (location != null && !timeEntry.hasLocation()) {

            // Only reached when the entry has no location, so the first fix outside every fence
            // sticks until drawGeoFencePerimeterOnMap or another fence match replaces it.
            timeEntry.location = location
            if (geoFencesList.isEmpty()) {

                confirmTimeEntryUI?.showLocation(location, 1)
                confirmTimeEntryUI?.hideNotInGeoFenceWarning()
            }

            if (geolocationPowerUpEnabled && geoFencesList.isNotEmpty() &&
                userDefaults.getKioskDisabled(context) && !isNotInGeoFenceWarningDisplayed
            ) {

                if (geoFencesList.isNotEmpty()) {

                    confirmTimeEntryUI?.showLocation(location, 0)
                }

                confirmTimeEntryUI?.showNotInGeoFenceWarning()
                isNotInGeoFenceWarningDisplayed = true
            }
        }
    }

    /**
     * Walks the fences in list order and returns the centre of the first fence whose radius covers
     * the fix, recording that fence's name. Location.distanceTo measures in metres. For example, a
     * fence of radius 100 matches a fix 80 m from its centre, while a fix 120 m away moves on to
     * the next fence. Fences without a location are skipped, and null comes back when none match
     * or the list is empty.
     */
    private fun checkLocationInGeoFences(location: Location): Location? {

        if (geoFencesList.isEmpty()) return null

        for (geoFence in geoFencesList) {

            val loc = Location("GeoFence")
            val geoFenceLocation = geoFence.location
            if (geoFenceLocation != null) {

                loc.latitude = geoFenceLocation.latitude
                loc.longitude = geoFenceLocation.longitude

                if (loc.distanceTo(location) <= geoFence.radiusInMeters) {

                    geoFenceName = geoFence.name
                    return loc
                }
            }
        }

        return null
    }

    /**
     * Only shows the warning. validate separately refuses to save while a mock location is
     * detected.
     */
    private fun checkMockLocation() {

        if (locationService.isMockLocationEnabled(context, location)) {

            confirmTimeEntryUI?.showMockLocationWarning()
        }
    }

    /**
     * With a client picked, the list is first narrowed to activities usable for that client.
     * Labels come from allActivitiesMap: for ["Work","Break","Work"] the map holds Work→0,
     * Break→1, "Work (2)"→2, so rows read "Work", "Break", "Work (2)". idx marks the entry's
     * current activity by name, ends at the last match, and stays -1 when there is none.
     */
    private fun displayActivityChooser() {

        val selectableActivities = ArrayList<String?>()
        var idx = -1
        var n = 0

        if (selectedClient != null) {

            selectedClientActivities =
                ArrayList(findActivitiesBasedOnSelectedClient(selectedClient!!))
        }

        fillAllActivitiesMap(selectedClientActivities)

        for (activity in selectedClientActivities) {

            // The first occurrence of a name maps to its own index and keeps the bare label; a
            // later duplicate does not match n and gets the same suffixed key that
            // fillAllActivitiesMap stored.
            selectableActivities.add(
                if (allActivitiesMap[activity.name] == n) activity.name
                else activity.name + " (" + n + ")"
            )
            if (timeEntry.activity != null && timeEntry.activity.name == activity.name) {

                idx = n
            }

            n++
        }

        confirmTimeEntryUI?.showActivityList(selectableActivities, idx)
    }

    /**
     * Mirrors displayActivityChooser. With an activity picked, its clients are narrowed to those
     * present in allClientsArray. The current client is marked by objectId instead of by name, so
     * duplicate names do not confuse the selection.
     */
    private fun displayClientChooser() {

        val selectableClients = ArrayList<String?>()
        var idx = -1
        var n = 0

        if (selectedActivity != null && selectedActivity!!.clients != null) {

            selectedActivityClients =
                ArrayList(findClientsBasedOnSelectedActivities(selectedActivity!!.clients))
        }

        fillAllClientsMap(selectedActivityClients)

        for (client in selectedActivityClients) {

            selectableClients.add(
                if (allClientsMap[client.name] == n) client.name
                else client.name + " (" + n + ")"
            )

            if (timeEntry.client != null && client.objectId != null &&
                client.objectId == timeEntry.client.objectId
            ) {

                idx = n
            }

            n++
        }

        confirmTimeEntryUI?.showClientList(selectableClients, idx)
    }

    /**
     * Draws a circle for each fence that has a location, then clears the entry's location. That
     * lets checkGeoFenceLocation, which only writes a raw fix into an entry that has none, take
     * the next fix. Nothing happens in kiosk mode or without fences.
     */
    private fun drawGeoFencePerimeterOnMap() {

        if (geoFencesList.isNotEmpty() && userDefaults.getKioskDisabled(context)) {

            for (geoFence in geoFencesList) {

                val location = geoFence.location

                if (location != null) {

                    val loc = Location("GeoFence")
                    loc.latitude = location.latitude
                    loc.longitude = location.longitude
                    confirmTimeEntryUI?.drawGeoFenceCircleOnMap(loc, geoFence.radiusInMeters)
                }
            }

            timeEntry.location = null
        }
    }

    /**
     * The three loaders share one group. In the notify block, presentLastTimeEntry runs first and
     * the perimeter is drawn last, after presentData has rendered the entry.
     */
    private fun fetchData() {

        val dispatch = DispatchGroup()
        findLastTimeEntryForPerson(dispatch)
        findPreviousInEntry(dispatch)
        loadGeoFences(dispatch)
        dispatch.notify({
            presentLastTimeEntry()
            presentLocation()
            loadPersonDeviceInfo()
            loadPersonName()
            presentData()
            drawGeoFencePerimeterOnMap()
        })
    }

    /**
     * On every callback, the list is replaced by an empty one before it is filled. A failed or
     * empty fetch therefore leaves it empty, and isActivityEnabled then allows every activity. One
     * map collects every mapping keyed by personId, and additions are synchronized on the
     * presenter.
     */
    private fun fetchPersonActivityMappingFromCache(dispatch: DispatchGroup) {

        dispatch.enter()
        offlineService.fetchPersonActivityMappingListFromCache(context, {list, e ->
            personActivityMappingList = ArrayList()
            if (e == null && list != null && list.isNotEmpty()) {

                val map = HashMap<String, PersonActivityMapping>()
                for (item in list) {

                    if (item.personId != null) {

                        map[item.personId] = item
                        synchronized(this) {

                            personActivityMappingList.add(map)
                        }
                    }
                }
            }

            // Reached on every path, matching the enter above.
            dispatch.leave()
        })
    }

    /**
     * Same flow as the activity mapping fetch, for client mappings. An empty result makes
     * isClientEnabled allow every client.
     */
    private fun fetchPersonClientMappingFromCache(dispatch: DispatchGroup) {

        dispatch.enter()
        offlineService.fetchPersonClientMappingListFromCache(context, {
                list, e ->
            personClientMappingList = ArrayList()
            if (e == null && list != null && list.isNotEmpty()) {

                val map = HashMap<String, PersonClientMapping>()
                for (item in list) {
                    if (item.personId != null) {

                        map[item.personId] = item
                        synchronized(this) {

                            personClientMappingList.add(map)
                        }
                    }
                }

            }

            dispatch.leave()
        })
    }

    /**
     * Rebuilds from scratch. For ["Work","Work","Work"] it stores Work→0, "Work (1)"→1, "Work
     * (2)"→2, which are the labels the chooser loop produces for those rows.
     */
    private fun fillAllActivitiesMap(activities: MutableList<Activity>) {

        allActivitiesMap = HashMap()

        val n = activities.size
        for (i in 0 until n) {

            if (allActivitiesMap.containsKey(activities[i].name)) {

                allActivitiesMap[activities[i].name + " (" + i + ")"] = i

            } else {

                allActivitiesMap[activities[i].name] = i
            }
        }
    }

    /**
     * Same scheme as fillAllActivitiesMap, applied to client names.
     */
    private fun fillAllClientsMap(clients: MutableList<Client>) {

        allClientsMap = HashMap()

        val n = clients.size
        for (i in 0 until n) {

            if (allClientsMap.containsKey(clients[i].name)) {

                allClientsMap[clients[i].name + " (" + i + ")"] = i

            } else {

                allClientsMap[clients[i].name] = i
            }
        }
    }

    /**
     * Keeps an activity if it is billable to any client, or if it is billable and lists the given
     * client. Non-billable activities are never returned here. List order follows
     * allActivitiesArray, so the sort setting is kept.
     */
    private fun findActivitiesBasedOnSelectedClient(selectClient: Client): List<Activity> {

        val fetchedActivities: MutableList<Activity> = ArrayList()

        for (activity in allActivitiesArray) {

            if (activity.isBillableToAnyClient || (activity.isBillable && activity.clients.contains(
                    selectClient
                ))
            ) {

                fetchedActivities.add(activity)
            }
        }

        return fetchedActivities
    }

    /**
     * Keeps the activity's clients that also appear in allClientsArray. Order follows the
     * activity's client list, not the sorted client list.
     */
    private fun findClientsBasedOnSelectedActivities(selectedActivitiesClients: List<Client>): List<Client> {

        val updatedClientsArray: MutableList<Client> = ArrayList()

        val appClients = allClientsArray
        for (client in selectedActivitiesClients) {

            if (appClients.contains(client)) {

                updatedClientsArray.add(client)
            }
        }

        return updatedClientsArray
    }

    /**
     * The offline path reads the cache and leaves at once. The online path leaves in its callback.
     * An empty or failed lookup keeps whatever lastTimeEntry already held.
     */
    private fun findLastTimeEntryForPerson(dispatch: DispatchGroup) {

        dispatch.enter()

        if (parseCache.getOfflineModeEnabled(context)) {

            lastTimeEntry = personService.findLastTimeEntryFromCacheForPerson(
                person, socketStatus, context
            )
            dispatch.leave()

        } else {

            timeEntryService.findLastTimeEntry(person, socketStatus, context) { objects, e ->
                if (objects != null && objects.isNotEmpty()) {
                    lastTimeEntry = objects[0]
                }
                dispatch.leave()
            }
        }
    }

    /**
     * Re-reads the power-ups from cache on every call, replacing the constructor's array. Each
     * flag is evaluated for this presenter's company, and the sort settings feed getAllActivities
     * and getAllClients.
     */
    private fun findPowerUps() {

        powerUpArray = powerUpService.getPowerUpArrayFromCache(
            companyService.getCurrentCompanyArray(), context
        )

        activityPowerUpEnabled = powerUpArray.isActivityPowerUpEnabled(company)
        clientPowerUpEnabled = powerUpArray.isClientPowerUpEnabled(company)
        policiesPowerUpForceActivities = powerUpArray.isPoliciesPowerUpForceActivities(company)
        isPoliciesPowerUpForceLocation = powerUpArray.isPoliciesPowerupForceLocation(company)
        geolocationPowerUpEnabled = powerUpArray.isGeolocationPowerUpEnabled(company)
        passcodePowerupEnabled = powerUpArray.isPasscodePowerupEnabled(company)
        activitySortBySetting = powerUpArray.getActivitySortBySetting(company)
        clientSortBySetting = powerUpArray.getClientSortBySetting(company)
        policiesPowerUpForceInOutOrder = powerUpArray.isPoliciesPowerupForceInOutOrder(company)
        policiesPowerUpForceGeoFencing = powerUpArray.isPoliciesPowerupForceGeoFencing(company)
    }

    /**
     * In offline mode, the method returns before entering the group, so fetchData does not wait on
     * it and the entry is not prefilled. Online, only the first result counts. If its activity or
     * client is not allowed for the person, the entry is left untouched.
     */
    private fun findPreviousInEntry(dispatch: DispatchGroup) {

        if (parseCache.getOfflineModeEnabled(context) ){

            return
        }

        dispatch.enter()
        timeEntryService.timeEntryWithPreviousInActionForPerson(person, socketStatus, context, { objects,
                                                                                                e ->
            if (objects != null && objects.isNotEmpty()) {

                previousInTimeEntry = objects[0]

                if (previousInTimeEntry != null) {

                    if (previousInTimeEntry!!.activity != null && !isActivityEnabled(previousInTimeEntry!!.activity)) {

                        dispatch.leave()
                        return@timeEntryWithPreviousInActionForPerson

                    } else if (previousInTimeEntry!!.client != null && !isClientEnabled(
                            previousInTimeEntry!!.client
                        )
                    ) {

                        dispatch.leave()
                        return@timeEntryWithPreviousInActionForPerson

                    } else if (userDefaults.getPreFillLastJibbleEnabled(context) &&
                        userDefaults.getKioskDisabled(context)
                    ) {

                        if (previousInTimeEntry?.activity != null) {

                            selectedActivity = previousInTimeEntry?.activity
                            timeEntry.activity = previousInTimeEntry?.activity
                        }

                        if (previousInTimeEntry!!.client != null) {

                            selectedClient = previousInTimeEntry!!.client
                            timeEntry.client = previousInTimeEntry!!.client
                        }

                        if (previousInTimeEntry!!.notes != null) {

                            timeEntry.notes = previousInTimeEntry!!.notes
                        }

                    } else {

                        // When prefilling is off or the device is in kiosk mode, any carried-over
                        // activity, client and notes are wiped, and notes become an empty string
                        // rather than null.
                        timeEntry.activity = null
                        timeEntry.client = null
                        timeEntry.notes = ""
                    }
                }
            }

            dispatch.leave()
        })
    }

    /**
     * A failed fetch still runs the pipeline on an empty list, so allActivitiesArray becomes empty
     * and the error waits in parseException. The member filter reads personActivityMappingList,
     * which initDataLoading loads before anything else. The chooser subset is reset to the full
     * result.
     */
    private fun getAllActivities(dispatch: DispatchGroup) {

        dispatch.enter()

        this.activityService.getActivityList(companyService.getCurrentCompanyArray(), { activities, e ->
            if (e != null) {

                this.parseException = e
            }

            this.allActivitiesArray = activities ?: ArrayList()
            this.allActivitiesArray = this.activityService
                .filterActivitiesByCompanyId(this.allActivitiesArray, this.company)
            this.allActivitiesArray = this.activityService
                .filterActivitiesForAssociatedMembers(this.allActivitiesArray,
                    this.personActivityMappingList,
                    this.person)
            this.allActivitiesArray = this.activityService
                .sortActivities(this.allActivitiesArray, this.activitySortBySetting)
            this.selectedClientActivities = this.allActivitiesArray

            dispatch.leave()
        }, parseCache.getOfflineModeEnabled(context), socketStatus, context)

    }

    /**
     * Fetches activities and clients in parallel, then acts on the type. A stored error shows a
     * connection error and stops, so no chooser opens and nothing is saved. Empty-list warnings
     * are skipped when saving. ACTIVITY and CLIENT open a chooser only when their list is
     * non-empty, while SAVE_TIME_ENTRY always proceeds to saveTimeEntry.
     */
    private fun getAllActivitiesAndClients(type: ActivityClientActionType) {

        val dispatch = DispatchGroup()
        parseException = null

        getAllActivities(dispatch)
        getAllClients(dispatch)

        dispatch.notify({
            if (parseException != null) {

                confirmTimeEntryUI?.showConnectionError(parseException)
                confirmTimeEntryUI?.hideLoadIndicator()

            } else {
                    // The unfiltered results are captured before allClientsArray is reassigned
                    // below.
                    val clients = allClientsArray
                    val activities = allActivitiesArray

                    if (clients.isEmpty() && type != ActivityClientActionType.SAVE_TIME_ENTRY) {

                        confirmTimeEntryUI?.showNoClientsWarning()
                    }

                    if (activities.isEmpty() && type != ActivityClientActionType.SAVE_TIME_ENTRY) {

                        confirmTimeEntryUI?.showNoActivitiesWarning()
                    }

                    // Afterwards, allClientsArray holds the service's filtered result, while
                    // selectedActivityClients keeps the client list captured above.
                    allClientsArray = clientService
                            .filterClientsOnlyForAllowedActivities(selectedClientActivities, selectedActivityClients)
                    selectedActivityClients = clients

                    fillAllActivitiesMap(selectedClientActivities)
                    fillAllClientsMap(selectedActivityClients)
                    confirmTimeEntryUI?.hideLoadIndicator()

                    if (activities.isNotEmpty() && (type == ActivityClientActionType.ACTIVITY)) {

                        displayActivityChooser()

                    } else if (clients.isNotEmpty() && (type == ActivityClientActionType.CLIENT)) {

                        displayClientChooser()

                    } else if (type == ActivityClientActionType.SAVE_TIME_ENTRY) {

                        saveTimeEntry()
                    }
                }
            })
    }

    /**
     * Mirrors getAllActivities for clients, using personClientMappingList and the client sort
     * setting.
     */
    private fun getAllClients(dispatch: DispatchGroup) {

        dispatch.enter()
        clientService.getClientList(companyService.getCurrentCompanyArray(), { clients, e ->
            if (e != null) {

                parseException = e
            }

            allClientsArray = clients ?: ArrayList()
            allClientsArray = clientService.filterClientsByCompanyId(allClientsArray, company)
            allClientsArray = clientService.filterClientsForAssociatedMembers(allClientsArray,
                personClientMappingList, person)
            allClientsArray = clientService.sortClients(allClientsArray, clientSortBySetting)
            selectedActivityClients = allClientsArray

            dispatch.leave()
        }, parseCache.getOfflineModeEnabled(context), socketStatus, context)
    }

    /**
     * The mappings are loaded first because findPreviousInEntry calls isActivityEnabled and
     * isClientEnabled, which read them.
     */
    private fun initDataLoading() {

        val dispatch = DispatchGroup()
        fetchPersonActivityMappingFromCache(dispatch)
        fetchPersonClientMappingFromCache(dispatch)
        dispatch.notify({
            fetchData() })
    }

    /**
     * Allows everything when there are no mappings, no activity, or the person is an admin or
     * owner. Otherwise the person's mapping must exist and list the activity's id. With ids [a1,
     * a2], activity a3 is refused, and a person missing from the map is refused too.
     */
    private fun isActivityEnabled(activity: Activity?): Boolean {

        if (personActivityMappingList.isEmpty() || activity == null || person.isAdminOrOwner) {

            return true

        } else {

            val mapping = personActivityMappingList[0][person.objectId]

            return mapping != null && mapping.activityIdsList.contains(activity.objectId)
        }
    }

    /**
     * Same rule as isActivityEnabled, applied to client ids.
     */
    private fun isClientEnabled(client: Client?): Boolean {

        if (personClientMappingList.isEmpty() || client == null || person.isAdminOrOwner) {

            return true

        } else {

            val mapping = personClientMappingList[0][person.objectId]

            return mapping != null && mapping.clientIdsList.contains(client.objectId)
        }
    }

    /**
     * In kiosk mode, the method leaves immediately and no fences are loaded. Otherwise it takes
     * the fences stored under the company's objectId and appends the person's fences that are not
     * archived and have a location. On an error or a missing key, the list keeps its current
     * content.
     */
    private fun loadGeoFences(dispatch: DispatchGroup) {

        dispatch.enter()

        if (!userDefaults.getKioskDisabled(context)) {

            dispatch.leave()

            return
        }

        val cache = parseCache.getOfflineModeEnabled(context);
        companyService.geoFencesListForCompanyArray(companyService.getCurrentCompanyArray(),
        cache,{ geoFencesArray, e ->
            if (e == null && geoFencesArray != null && geoFencesArray.geoFencesMap.containsKey(company.objectId)) {

                val geoFences = geoFencesArray.geoFencesMap[company.objectId]
                if (geoFences != null) {

                    geoFencesList = geoFences.toMutableList();

                    if (person.geoFences != null && person.geoFences.isNotEmpty()) {

                        for (personGeoFence in person.geoFences) {

                            if (personGeoFence.archivedAt == null && personGeoFence.location != null) {

                                geoFencesList.add(personGeoFence)
                            }
                        }
                    }
                }
            }

            dispatch.leave()
        })
    }

    /**
     * Writes the device metadata into the entry first, because the helper reads the model and name
     * back from the entry. saveTimeEntryNoPasscode writes the metadata again at save time.
     */
    private fun loadPersonDeviceInfo() {

        timeEntry.setMeta(timeEntryService.getTimeEntryMeta(context,
            parseCache.getOfflineModeEnabled(context)))
        val deviceModel = timeEntryFormatHelper.getUserDeviceModel(timeEntry)
        val deviceName = timeEntryFormatHelper.getUserDeviceName(timeEntry)

        confirmTimeEntryUI?.showPersonDeviceModelAndNameInfo(deviceModel, deviceName)
    }

    private fun loadPersonName() {

        if (timeEntry.person != null && timeEntry.person.fullName != null) {
            confirmTimeEntryUI?.showPersonName(timeEntry.person.fullName)
        }
    }

    /**
     * True only when the power-up, the app location permission check, device-wide location and the
     * user's own setting are all on.
     */
    private fun locationEnabled(): Boolean {

        return geolocationPowerUpEnabled && locationService.isLocationEnabled(context)
            && locationService.isGlobalLocationEnabled(context)
            && userDefaults.getLocationEnabled(context)
    }

    /**
     * An error with no saved location hides the location row. An error when the entry already has
     * a location carries on, possibly with a null fix. Fixes are only processed when the user
     * setting and the geolocation power-up are both on. A JSONException raised during the checks
     * is shown as a connection error.
     */
    private fun locationUpdated(location: Location?, e: Exception?) {

        crashAnalyticsService.logActivity("SnapComplete:LocationUpdated")
        if (e != null && !timeEntry.hasLocation()) {

            confirmTimeEntryUI?.hideLocation()

            return
        }

        try {

            if (userDefaults.getLocationEnabled(context) &&
                geolocationPowerUpEnabled
            ) {

                this.location = location

                checkMockLocation()

                if (!geoFencesList.isEmpty() && location != null) {

                    currentUserGeoFenceLocation = checkLocationInGeoFences(location)
                }

                // The last fence match is passed even when it was not recomputed, so an earlier
                // match can carry over.
                checkGeoFenceLocation(location, currentUserGeoFenceLocation)
            }

        } catch (j: JSONException) {

            confirmTimeEntryUI?.showConnectionError(j)
        }
    }

    /**
     * Renders the full entry. It runs again after setAction, and showTabStatus's returned string
     * is not used here.
     */
    private fun presentData() {

        showImage()
        showTabStatus()
        showAction()
        showDateTime()
        updateActivityView()
        updateClientView()
        updateNotesView()
    }

    /**
     * The confirm button is enabled before anything else. A last entry without an "action" key
     * hides the previous-entry panel and returns early, which skips the view updates below;
     * fetchData's later presentData call still runs them.
     */
    private fun presentLastTimeEntry() {

        confirmTimeEntryUI?.enableConfirmButton()

        if (lastTimeEntry != null) {

            if (!lastTimeEntry!!.has("action")) {

                confirmTimeEntryUI?.hidePrevJibble()
                return
            }

            showLastAction(lastTimeEntry!!)
        }

        updateActivityView()
        updateClientView()
        updateNotesView()
    }

    /**
     * Checked in order: the location permission is missing, then device-wide location is off, then
     * admins and owners see nothing more, and everyone else sees "location not set". When the
     * power-up or the user setting is off, the row is hidden.
     */
    private fun presentLocation() {

        if (!locationEnabled()) {

            confirmTimeEntryUI?.hideLocation()
        }

        if (geolocationPowerUpEnabled && userDefaults.getLocationEnabled(context)) {

            if (userDefaults.getLocationEnabled(context) &&
                !locationService.isLocationEnabled(context)
            ) {

                confirmTimeEntryUI?.requestLocationServicePermissions()

            } else if (userDefaults.getLocationEnabled(context) &&
                locationService.isLocationEnabled(context) &&
                !locationService.isGlobalLocationEnabled(context)
            ) {

                confirmTimeEntryUI?.showLocationEnabledButGPSClosed()

            } else if (person.isAdminOrOwner) {

                return
            } else {

                confirmTimeEntryUI?.showLocationNotSet()
            }

        } else {

            confirmTimeEntryUI?.hideLocation()
        }
    }

    /**
     * Only shows the button; the offline mode itself is read from the cache everywhere else.
     */
    private fun presentOfflineStatus() {

        if (parseCache.getOfflineModeEnabled(context)) {
            confirmTimeEntryUI?.showOfflineButton()
        }
    }

    /**
     * The local person and company shadow the fields. The admin passcode screen gets the person
     * found for the signed-in user, not the entry's person.
     */
    private fun saveConfirmWithAdminPasscode() {

        val user = userService.getCurrentUser()
        val company = companyService.getCurrentCompanyArray()
        personService.findPerson(user, company, { person, e ->
            confirmTimeEntryUI?.hideLoadIndicator()
            if (e != null) {
                confirmTimeEntryUI?.showConnectionError(e)
            } else {
                confirmTimeEntryUI?.showPasscodeScreen(AdminPasscodePresenter(this, this, person, context))
            }
        }, parseCache.getOfflineModeEnabled(context), socketStatus, context)
    }

    /**
     * The entry's date is reset to now, so the saved time is the confirmation moment, not the one
     * shown on screen. Location updates stop, and an out entry drops its activity and client.
     * After a successful pin, the saved event is posted, and local entries are uploaded unless the
     * device is offline. The load indicator is hidden on both outcomes.
     */
    private fun saveTimeEntryNoPasscode() {

        updateTimeEntryDate()
        timeEntry.setMeta(timeEntryService.getTimeEntryMeta(context,
            parseCache.getOfflineModeEnabled(context)))
        locationService.disconnect()

        if (timeEntry.action != null && timeEntry.action == 2) {

            timeEntry.activity = null
            timeEntry.client = null
        }

        timeEntry.fixLocation()
        timeEntryService.pin(timeEntry) { e ->
            confirmTimeEntryUI?.hideLoadIndicator()
            if (e != null) {

                confirmTimeEntryUI?.showConnectionError(e)

            } else {

                sendTimeEntryUpdateNotification()

                if (!parseCache.getOfflineModeEnabled(context)) {

                    snapUploader.uploadLocalTimeEntries(context)
                }
            }
        }
    }

    private fun sendTimeEntryUpdateNotification() {

        val event = TimeEntrySavedEvent(EventBusEventType.TIME_ENTRY_SAVED, timeEntry)
        eventBusService.postNewEvent(event)
    }

    /**
     * n indexes selectedActivityClients and must come from a label in allClientsMap. A null n,
     * from an unknown label, changes nothing. Picking a client narrows the activity list for the
     * next chooser.
     */
    private fun setClient(n: Int?) {

        crashAnalyticsService.logActivity("SnapComplete:SelectClient")
        val clientArray = selectedActivityClients
        if (n != null) {

            val client = clientArray[n]
            selectedClient = client
            timeEntry.client = selectedClient
            selectedClientActivities =
                ArrayList(findActivitiesBasedOnSelectedClient(selectedClient!!))
            confirmTimeEntryUI?.showClientClearButton()
            updateClientView()
            updateActivityView()
            confirmTimeEntryUI?.hideClientList()
        }
    }

    /**
     * Any action other than 1, null included, is shown as an out.
     */
    private fun showAction() {

        if (timeEntry.action == null || timeEntry.action != 1) {

            confirmTimeEntryUI?.showJibbleOutAction()

        } else {

            confirmTimeEntryUI?.showJibbleInAction()
        }
    }

    private fun showDateTime() {

        if (confirmTimeEntryUI != null) {

            confirmTimeEntryUI!!.showTime(timeHelper.timeString(timeEntry.date))
        }

        if (confirmTimeEntryUI != null) {

            confirmTimeEntryUI!!.showDate(timeHelper.dateString(timeEntry.date))
        }
    }

    /**
     * Picks the image in order: a locally stored snapshot cropped to the face rectangle, then the
     * person's image URL preferring the full image, then the person's initials, or "?" when there
     * is no person.
     */
    private fun showImage() {

        val bitmap: Bitmap? = if (timeEntry.imageLocalPath != null) {

            localFileService.loadFromDocs(timeEntry.imageLocalPath, context)

        } else {

            null
        }

        if (bitmap != null) {

            val cropImage =
                imageProcessingService.cropBitmap(bitmap, timeEntry.faceAreaRect)

            if (confirmTimeEntryUI != null) {

                confirmTimeEntryUI!!.showImage(cropImage)
            }

        } else if (timeEntry.person != null && timeEntry.person
                .imageUrlPreferFullImage(true) != null
        ) {

            val url = timeEntry.person.imageUrlPreferFullImage(true)

            if (confirmTimeEntryUI != null) {

                confirmTimeEntryUI!!.showImage(url)
            }

        } else {

            val initials = if (timeEntry.person == null) "?" else timeEntry.person.initials

            if (confirmTimeEntryUI != null) {

                confirmTimeEntryUI!!.showEmptyImageWithInitials(initials)
            }
        }
    }

    /**
     * Only shown when selfies are disabled; otherwise the previous-entry panel is hidden. Activity
     * names over 25 characters are cut to 25 plus "...", so a 30-character name becomes 28
     * characters.
     */
    private fun showLastAction(lastEntry: TimeEntry) {

        if (userDefaults.getSelfieDisabled(context)) {

            if (lastEntry.action == null || lastEntry.action != 1) {

                confirmTimeEntryUI?.showLastOutInfo()

            } else {

                confirmTimeEntryUI?.showLastInInfo()
            }

            if (confirmTimeEntryUI != null) {

                confirmTimeEntryUI!!.showLastActionTimeAgo(
                    DateTimeHelper.dateRelativeString(lastEntry.date)
                )
            }

            if (lastEntry.activity != null) {

                val activityColor = Color.parseColor(lastEntry.activity.color)
                var activityName = lastEntry.activity.name
                if (activityName.length > 25) activityName =
                    activityName.substring(0, 25) + "..."
                confirmTimeEntryUI?.showLastActionActivity(activityName,
                    activityColor)

            } else {

                confirmTimeEntryUI?.hideLastActionActivity()
            }

        } else {

            confirmTimeEntryUI?.hidePrevJibble()
        }
    }

    /**
     * Returns "In" only for action 1 and "Out" for everything else, null included. It selects the
     * matching tab as a side effect.
     */
    private fun showTabStatus(): String {

        val action: String

        if (timeEntry.action == null || timeEntry.action != 1) {

            action = "Out"

        } else {

            action = "In"
        }

        if (timeEntry.action == null || timeEntry.action != 1) {

            confirmTimeEntryUI?.selectOutAction()

        } else {

            confirmTimeEntryUI?.selectInAction()
        }

        return action
    }

    /**
     * Without a fix it returns null, so authorisedLocationsClicked opens nothing. Otherwise fences
     * are ordered nearest first by distance in kilometres from the last fix.
     */
    private fun sortGeoFenceLocationsBasedOnDistance(locations: List<GeoFence>): List<GeoFence>? {

        if (location != null) {

            val parseGeoPoint = ParseGeoPoint()
            parseGeoPoint.latitude = location!!.latitude
            parseGeoPoint.longitude = location!!.longitude

            return locations.sortedBy { parseGeoPoint.distanceInKilometersTo(it.location) }
        }

        return null
    }

    /**
     * The activity row is visible only for an in entry with the activity power-up on. The label is
     * shown only when the activity has both a name and a color, with the name cut to 25 characters
     * plus "..." when longer. The list reset and map rebuild mirror updateClientView.
     */
    private fun updateActivityView() {

        checkForActivityRequired()

        if (activityPowerUpEnabled && timeEntry.action != null && timeEntry.action == 1) {

            confirmTimeEntryUI?.showActivity()

        } else {

            confirmTimeEntryUI?.hideActivity()
        }

        if (timeEntry.activity == null) {

            confirmTimeEntryUI?.showSelectActivity()

        } else if (timeEntry.activity.name != null && timeEntry.activity.color != null) {

            val activityName = timeEntry.activity.name
            confirmTimeEntryUI?.showActivityLabel(
                if (activityName != null && activityName.length > 25) activityName.substring(
                    0,
                    25
                ) + "..." else activityName,
                Color.parseColor(
                    timeEntry.activity.color
                )
            )
            confirmTimeEntryUI?.showActivityClearButton()
        }

        if (timeEntry.client == null && timeEntry.activity == null) {

            selectedActivityClients = allClientsArray
            selectedClientActivities = allActivitiesArray
        }

        if (selectedClientActivities.isNotEmpty()) {

            fillAllActivitiesMap(selectedClientActivities)
        }
    }

    /**
     * Notes are shown only with the activity power-up on, with null shown as an empty string. The
     * empty-note state is set regardless of the power-up.
     */
    private fun updateNotesView() {

        if (activityPowerUpEnabled) {

            if (timeEntry.notes != null) {

                if (confirmTimeEntryUI != null) {

                    confirmTimeEntryUI!!.showNotes(timeEntry.notes)
                }

            } else {

                confirmTimeEntryUI?.showNotes("")
            }

        } else {

            confirmTimeEntryUI?.hideNotes()
        }

        if (timeEntry.notes == null || timeEntry.notes.isEmpty()) {

            confirmTimeEntryUI?.showEmptyNote()
        }
    }

    /**
     * The checks run in order, and the first failure shows its message and returns false. A client
     * without an activity is refused except on an out. Notes of 1000 characters or more are
     * refused, 999 being allowed. Then come the geofence, in/out-order, forced-activity and
     * forced-location checks. A detected mock location fails last without a message of its own.
     */
    private fun validate(): Boolean {

        if (timeEntry.client != null &&
            timeEntry.activity == null &&
            (timeEntry.action == null || timeEntry.action != 2)
        ) {

            confirmTimeEntryUI?.showConfirmNotEnabledWithOnlyClient()
            return false
        }

        if (timeEntry.notes != null && timeEntry.notes.length > 999) {

            confirmTimeEntryUI?.showNoteLengthError()
            return false
        }

        // Members in non-kiosk mode with force-geofencing must have had a fix inside a fence. When
        // a mock location is detected, this check is skipped and the final mock check refuses the
        // save instead.
        if (userDefaults.getKioskDisabled(context) &&
            geolocationPowerUpEnabled &&
            policiesPowerUpForceGeoFencing &&
            person.isMember &&
            !isGeoFenceLocationSet &&
            geoFencesList.isNotEmpty() &&
            !locationService.isMockLocationEnabled(context, location)
        ) {

            confirmTimeEntryUI?.showOutOfPerimeterWarning()
            return false
        }

        // Entered when a previous entry exists or the new entry is an out. A first-ever in with no
        // previous entry skips this block.
        if (lastTimeEntry != null || timeEntry.action == 2) {

            if (lastTimeEntry?.action != null && timeEntry.action != null) {

                // Together with the next check, this refuses an out after an out whatever the
                // in/out-order policy says.
                if (lastTimeEntry!!.action == 2 && timeEntry.action == 2 && !policiesPowerUpForceInOutOrder) {

                    confirmTimeEntryUI?.showDoubleOutError()
                    return false
                }

                if (policiesPowerUpForceInOutOrder && lastTimeEntry!!.action == 2 && timeEntry.action == 2) {

                    confirmTimeEntryUI?.showDoubleOutError()
                    return false
                }

                // A second in is refused only under the in/out-order policy, for members or in
                // kiosk mode, and never for admins, owners or managers.
                if (policiesPowerUpForceInOutOrder && (person.isMember || !userDefaults.getKioskDisabled(
                        context
                    )
                            ) &&
                    !person.isAdminOrOwner && !person.isManager
                ) {

                    if (lastTimeEntry!!.action == 1 && timeEntry.action == 1) {

                        confirmTimeEntryUI?.showDoubleInError()
                        return false
                    }
                }

            } else {

                // There is no previous entry, or it or the new one has no action. In that case a
                // first out is refused. An entry with a null action skips this check.
                if (timeEntry.action != null && timeEntry.action == 2) {

                    confirmTimeEntryUI?.showFirstTimeJibbleOutNotAllowed()
                    return false
                }
            }
        }

        // Applied only once activities are loaded. checkAndSaveTimeEntry loads them first for in
        // entries, so the check is not skipped on an unloaded list.
        if (!allActivitiesArray.isEmpty() && policiesPowerUpForceActivities && activityPowerUpEnabled) {

            if (timeEntry.action != null && timeEntry.action == 1 && timeEntry.activity == null && (person.isMember || !userDefaults.getKioskDisabled(
                    context
                ))
            ) {

                confirmTimeEntryUI?.showSelectActivityError()
                return false
            }
        }

        // For members or in kiosk mode, a required location must be present. The message depends
        // on whether device-wide location is on: a permission error when it is, a global location
        // error when it is not.
        if (!timeEntry.hasLocation() && geolocationPowerUpEnabled &&
            isPoliciesPowerUpForceLocation && userDefaults.getLocationEnabled(context) && (person.isMember ||
                    !userDefaults.getKioskDisabled(context))
        ) {

            if (locationService.isGlobalLocationEnabled(context)) {

                confirmTimeEntryUI?.showEnableLocationPermissionsError()

            } else {

                confirmTimeEntryUI?.showEnableGlobalLocationError()
            }

            return false
        }

        return !locationService.isMockLocationEnabled(context, location)
    }

    /**
     * Nothing opens until a fix has arrived, because the sort returns null without one.
     */
    fun authorisedLocationsClicked() {

        val sortedLocations = sortGeoFenceLocationsBasedOnDistance(geoFencesList)

        if (sortedLocations != null) {

            confirmTimeEntryUI?.openAuthorisedLocationsBottomSheet(sortedLocations, location)
        }
    }

    /**
     * With the activity power-up on and a non-out entry, both lists are fetched first when either
     * is empty, so validate sees the real activity list. If that fetch fails, an error is shown
     * and nothing is saved.
     */
    fun checkAndSaveTimeEntry() {

        confirmTimeEntryUI?.showLoadIndicator()

        if (activityPowerUpEnabled && (timeEntry.action == null ||
                    timeEntry.action != 2) && (allActivitiesArray.isEmpty() || allClientsArray.isEmpty())
        ) {

            getAllActivitiesAndClients(ActivityClientActionType.SAVE_TIME_ENTRY)

        } else {

            saveTimeEntry()
        }
    }

    /**
     * Restores both full lists and re-renders the activity row. The client row keeps its current
     * state.
     */
    fun clearSelectedActivity() {

        selectedClientActivities = allActivitiesArray
        selectedActivityClients = allClientsArray
        selectedActivity = null
        confirmTimeEntryUI?.hideActivityClearButton()
        timeEntry.activity = null
        updateActivityView()
    }

    /**
     * Restores both full lists. The select-activity prompt is shown again when no activity
     * remains.
     */
    fun clearSelectedClient() {

        selectedActivityClients = allClientsArray
        selectedClientActivities = allActivitiesArray
        selectedClient = null
        confirmTimeEntryUI?.hideClientClearButton()
        timeEntry.client = null
        if (timeEntry.activity == null) confirmTimeEntryUI?.showSelectActivity()
        updateClientView()
    }

    /**
     * Power-up flags are read first because the loaders and presenters that follow depend on them,
     * such as the geolocation flag and the sort settings.
     */
    fun loadData() {

        crashAnalyticsService.logActivity("SnapComplete:Load")
        findPowerUps()
        presentOfflineStatus()
        initDataLoading()
    }

    /**
     * Checked in order: device-wide location off, then the forced-location policy when power-ups
     * apply, then the user's location setting still on. Only when none of these hold is the event
     * from locationPermissionsNotEnabled posted.
     */
    fun locationPermissionDenied() {

        crashAnalyticsService.logActivity("ConfirmTimeEntryPresenter:LocationPermissionDenied")

        if (!locationService.isGlobalLocationEnabled(context)) {

            confirmTimeEntryUI?.showLocationEnabledButGPSClosed()

        } else if (isPoliciesPowerUpForceLocation && userDefaults.haveToApplyPowerUps(context)) {

            crashAnalyticsService.logActivity("ConfirmTimeEntryPresenter:ShowJibblesRestrictedLocationAlert")
            confirmTimeEntryUI?.showJibbleRestrictedLocationAlert()

        } else if (userDefaults.getLocationEnabled(context)) {

            crashAnalyticsService.logActivity("ConfirmTimeEntryPresenter:ShowLocationSettingsEnabledWarning")
            confirmTimeEntryUI?.showLocationSettingEnabledWarning()

        } else {

            locationPermissionsNotEnabled()
        }
    }

    /**
     * Disconnects before connecting, so the client starts from a fresh connection.
     */
    fun locationPermissionEnabled() {

        if (!locationService.isGlobalLocationEnabled(context)) {

            confirmTimeEntryUI?.showLocationEnabledButGPSClosed()

        } else {

            disconnectGoogleApiClient()
            connectGoogleApiClient()
        }
    }

    /**
     * The popup gets the entry and the same fence list used for matching.
     */
    fun mapTapped() {

        val presenter = MapPopupPresenter(timeEntry)
        presenter.setGeoFenceLocations(geoFencesList)
        confirmTimeEntryUI?.showMapPopup(presenter)
    }

    /**
     * Every fix or error from the location API is routed into locationUpdated.
     */
    fun onConnectedForLocation(locationListener: LocationListener) {

        locationService.onLocationApiConnected({ location, e ->
            locationUpdated(location, e)
        }, locationListener, context)
    }

    /**
     * The registration check stops a second onCreate from registering the presenter twice.
     * onDestroy unregisters it.
     */
    fun onCreate() {

        if (!eventBusService.isRegisteredToObject(this)) {

            eventBusService.registerEvents(this)
        }
    }

    /**
     * Runs on the main thread. Only POWERUPS_CHANGED triggers a full reload, and other event types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPowerUpsChanged(eventType: EventBusEventType) {

        if (eventType == EventBusEventType.POWERUPS_CHANGED) {

            loadData()
        }
    }

    /**
     * A null argument keeps the current value, so callers can update just some of the fields.
     */
    fun readArguments(
        timeEntry: TimeEntry?,
        person: Person?,
        company: Company?,
        socketStatus: Boolean?
    ) {

        if (timeEntry != null) {

            this.timeEntry = timeEntry
        }

        if (person != null) {

            this.person = person
        }

        if (company != null) {

            this.company = company
        }

        if (socketStatus != null) {

            this.socketStatus = socketStatus
        }
    }

    /**
     * Validation runs first, and a failure only hides the indicator. A passcode is required only
     * with the passcode power-up, kiosk mode, passcodes not disabled, and a signed-in admin, owner
     * or manager. A correct passcode arrives through correctPasscode and saves without asking
     * again.
     */
    fun saveTimeEntry() {

        if (!validate()) {

            confirmTimeEntryUI?.hideLoadIndicator()
            return
        }

        crashAnalyticsService.logActivity("SnapComplete:Save")
        if (passcodePowerupEnabled &&
            !userDefaults.getKioskDisabled(context) && !userDefaults.getPasscodeDisabled(
                context
            ) &&
            (userService.getCurrentUser().isAdminOrOwner || userService.getCurrentUser().isManager)
        ) {

            confirmTimeEntryUI?.hideLoadIndicator()
            val presenter = PasscodePresenter(this, this, person, context)
            confirmTimeEntryUI?.showPasscodeScreen(presenter)

        } else {

            saveTimeEntryNoPasscode()
        }
    }

    /**
     * Fetches the lists only when none are loaded; the chooser opens from the fetch's notify
     * block.
     */
    fun selectActivity() {

        if (allActivitiesArray.isEmpty()) {

            confirmTimeEntryUI?.showLoadIndicator()
            getAllActivitiesAndClients(ActivityClientActionType.ACTIVITY)

        } else {

            displayActivityChooser()
        }
    }

    /**
     * Same lazy fetch as selectActivity, for the client list.
     */
    fun selectClient() {

        if (allClientsArray.isEmpty()) {

            confirmTimeEntryUI?.showLoadIndicator()
            getAllActivitiesAndClients(ActivityClientActionType.CLIENT)

        } else {

            displayClientChooser()
        }
    }

    fun selfieTapped() {

        val presenter = SnapPopupPresenter(timeEntry, context)
        confirmTimeEntryUI?.showSnapPopup(presenter)
    }

    /**
     * The analytics label treats null and any value other than 1 as "Out", but n is stored as
     * given. presentData then re-renders the whole screen.
     */
    fun setAction(n: Int?) {

        crashAnalyticsService.logActivity("SnapComplete:SetAction")
        val action: String =
            if (n == null || n != 1) "Out" else "In"

        eventBusService.postNewEvent(MixpanelEvent(EventBusEventType.MIXPANEL_EVENT_SENT,
            "View Jibble $action"))

        timeEntry.action = n
        presentData()
    }

    /**
     * n indexes selectedClientActivities and comes from allActivitiesMap. A non-billable activity
     * empties the client choices and drops the client. An activity billable to any client opens
     * all clients. A restricted activity keeps only its clients that are loaded. A billable
     * activity with no client list leaves the client choices unchanged.
     */
    fun setActivity(n: Int?) {

        crashAnalyticsService.logActivity("SnapComplete:SelectActivity")
        val activityArray = selectedClientActivities
        if (n != null) {

            val activity: Activity? = activityArray[n]
            selectedActivity = activity

            if (activity != null) {

                timeEntry.activity = activity

                if (!activity.isBillable) {

                    selectedActivityClients = ArrayList()
                    timeEntry.client = null

                } else if (activity.isBillableToAnyClient) {

                    selectedActivityClients = allClientsArray

                } else if (activity.clients != null && activity.clients.isNotEmpty()) {

                    selectedActivityClients =
                        ArrayList(findClientsBasedOnSelectedActivities(activity.clients))
                }

                confirmTimeEntryUI?.showActivityClearButton()
                updateActivityView()
                updateClientView()
                confirmTimeEntryUI?.hideActivityList()
            }
        }
    }

    /**
     * The context passed here also replaces the constructor's context for every later service
     * call.
     */
    fun setUI(UI: ConfirmTimeEntryUI, context: Context) {

        confirmTimeEntryUI = UI
        this.context = context
    }

    private fun updateTimeEntryDate() {

        timeEntry.date = Date()
    }

    /**
     * Leaves the entry unsaved; the screen stays open as it was.
     */
    override fun cancelPasscode() {
    }

    fun checkGoogleApiClientConnected(): Boolean {

        return locationService.isGoogleApiClientConnected
    }

    fun connectGoogleApiClient() {

        locationService.connect()
    }

    /**
     * Skips the passcode check by going straight to the save path.
     */
    override fun correctPasscode() {

        saveTimeEntryNoPasscode()
    }

    fun detachUI() {

        confirmTimeEntryUI = null
    }

    fun disconnectGoogleApiClient() {

        locationService.disconnect()
    }

    fun initLocationServices(
        context: Context,
        connectionCallbacks: GoogleApiClient.ConnectionCallbacks,
        connectionFailedListener: GoogleApiClient.OnConnectionFailedListener
    ) {

        locationService.initialize(context, connectionCallbacks, connectionFailedListener)
    }

    fun locationPermissionsNotEnabled() {

        eventBusService.postNewEvent(EventBusEventType.CAMERA_PERMISSONS_NOT_ENABLED)
    }

    fun onDestroy() {

        eventBusService.unRegisterEvents(this)
    }

    /**
     * Resolves a chooser label back to its index. An unknown label yields null, which setActivity
     * ignores.
     */
    fun onFilteredActivityDialogClicked(activityName: String) {

        setActivity(
            allActivitiesMap[activityName]
        )
    }

    /**
     * Same lookup through allClientsMap. An unknown label yields null, which setClient ignores.
     */
    fun onFilteredClientDialogClicked(clientName: String) {

        setClient(
            allClientsMap[clientName])
    }

    override fun recoverCancelled() {
    }

    /**
     * Restarts the whole check-and-save flow, including list loading and validation.
     */
    override fun recoverSuccess() {

        checkAndSaveTimeEntry()
    }

    /**
     * Shows the admin passcode screen for the person found for the signed-in user.
     */
    override fun recoverWithAdminPasscode() {

        saveConfirmWithAdminPasscode()
    }

    fun setNote(note: String) {

        timeEntry.notes = note
    }

    fun stopLocationUpdates(locationListener: LocationListener) {

        locationService.stopLocationServices(locationListener)
    }

    /**
     * Tells getAllActivitiesAndClients what to do once both lists have arrived.
     */
    private enum class ActivityClientActionType {
        SAVE_TIME_ENTRY, ACTIVITY, CLIENT
    }

    /**
     * The values equal the 0 and 1 that checkGeoFenceLocation passes as the second argument to
     * showLocation.
     */
    companion object PinTypes {
        const val RED_PIN = 0
        const val GREEN_PIN = 1
    }
}
