/*
 * Drives an edit screen for one time entry: it holds the entry and its person, reads company
 * settings from cached power-ups, loads activities and clients, narrows them by company and by
 * per-person mappings, and pushes each field to an EditTimeEntryUI. The host calls setUI and
 * loadBundleData, then onCreate, which starts reading person mappings from the local cache, and
 * then loadData, which sets the company and calendar before both list requests run under one
 * DispatchGroup whose notify step calls presentData. Picks in the two pickers narrow each other's
 * lists, and the label maps turn a tapped label back into an index. Saving validates the entry,
 * may pass through a passcode presenter whose callbacks return here, then sends the update and
 * posts a TimeEntryUpdatedEvent.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect

import com.parse.FindCallback
import com.parse.ParseException

import io.jibble.core.jibbleframework.domain.Activity
import io.jibble.core.jibbleframework.domain.Client
import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.MixpanelEvent
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PersonActivityMapping
import io.jibble.core.jibbleframework.domain.PersonClientMapping
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.TimeEntryUpdatedEvent
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.helpers.DispatchGroup
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.helpers.TimeEntryFormatHelper
import io.jibble.core.jibbleframework.interfaces.EditTimeEntryUI
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener
import io.jibble.core.jibbleframework.interfaces.PasscodeListener
import io.jibble.core.jibbleframework.service.ActivityService
import io.jibble.core.jibbleframework.service.ClientService
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.ConnectionService
import io.jibble.core.jibbleframework.service.CrashAnalyticsService
import io.jibble.core.jibbleframework.service.EventBusService
import io.jibble.core.jibbleframework.service.LocalFileService
import io.jibble.core.jibbleframework.service.NotificationService
import io.jibble.core.jibbleframework.service.OfflineService
import io.jibble.core.jibbleframework.service.ParseCache
import io.jibble.core.jibbleframework.service.PersonService
import io.jibble.core.jibbleframework.service.PowerUpService
import io.jibble.core.jibbleframework.service.TimeEntryService
import io.jibble.core.jibbleframework.service.UserDefaults
import io.jibble.core.jibbleframework.service.UserService

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Implements both passcode listener interfaces so the passcode presenters built here can report
 * back to it. socketStatus is passed unchanged to every list and person lookup.
 */
open class EditTimeEntryPresenter(val context: Context, val socketStatus: Boolean) :
    PasscodeListener, ForgotPasscodeListener {

    /**
     * The entry being edited; setters and pickers write straight into this object, and
     * sendTimeEntryUpdateRequest sends it as it stands. When it is null most loaders skip their
     * view and validate returns true.
     */
    var currentTimeEntry: TimeEntry? = null
    var currentPerson: Person? = null

    /**
     * These flags and the two sort settings below are all overwritten by findPowerUps for the
     * entry's company, so their initial values hold only until loadData runs.
     */
    var activityPowerUpEnabled = false
    private var clientPowerUpEnabled = false
    var policiesPowerUpForceActivities: Boolean = false
    private var policiesPowerUpForceLocation: Boolean = false
    var policiesPowerUpForceInOutOrder = false
    private var geolocationPowerUpEnabled: Boolean = false
    var passcodePowerupEnabled: Boolean = false

    /**
     * Read by the sort helpers: "name" sorts case-insensitively by name, "createdAt" or null sorts
     * by creation date, and any other value leaves the order the service returned.
     */
    private var activitySortBySetting: String? = "createdAt"
    private var clientSortBySetting: String? = "createdAt"

    /**
     * Company-filtered, member-filtered and sorted lists from the last load; the two picker lists
     * below start as these same list objects and are replaced when a pick narrows them.
     */
    private var allClientsArray: ArrayList<Client> = arrayListOf()
    private var allActivitiesArray = arrayListOf<Activity>()
    /**
     * Clients offered by the client picker: empty after a non-billable activity is picked, all
     * clients for an activity billable to any client, or that activity's own clients.
     */
    private var selectedActivityClients: ArrayList<Client> = arrayListOf()
    /**
     * Activities offered by the activity picker; a client pick replaces it with the activities
     * that can bill that client.
     */
    private var selectedClientActivities: ArrayList<Activity> = arrayListOf()
    /**
     * Label-to-index maps rebuilt from the picker lists on each view load; the filtered dialog
     * callbacks look a tapped label up here, so each map must come from the list currently shown.
     */
    private var allActivitiesMap: MutableMap<String, Int> = mutableMapOf()
    private var allClientsMap: MutableMap<String, Int> = mutableMapOf()
    /**
     * Set by setInitialValues only when the entry's person has a company; findPowerUps and both
     * company filters read it, so loadData needs such an entry or this read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var company: Company

    /**
     * Working calendar for edits: the date setter copies in year, month and day, the time setter
     * copies in hour and minute, and each writes the result back to the entry.
     */
    private var editedCalendar: Calendar = Calendar.getInstance()

    /**
     * Last error reported by either list callback in the current load; cleared before each load
     * and read once in the group's notify step.
     */
    private var parseException: ParseException? = null

    /**
     * Filled by the cache callbacks started in onCreate; each element maps a person id to that
     * person's mapping, and the member filters look up the entry's person in every element.
     */
    private var personClientMappingList: MutableList<MutableMap<String, PersonClientMapping>> =
        mutableListOf()
        private var personActivityMappingList: MutableList<MutableMap<String, PersonActivityMapping>> =
        mutableListOf()

    /**
     * Nullable so detachUI can drop the view; every call goes through ?., so late service
     * callbacks after detaching do nothing to the view.
     */
    var editTimeEntryUI: EditTimeEntryUI? = null
    var currentPowerUpArray: PowerUpArray = PowerUpArray()

    var localFileService: LocalFileService
    var imageProcessingService: ImageProcessingService

    var activityService: ActivityService
    var clientService: ClientService
    var parseCache: ParseCache
    var userService: UserService
    var crashAnalyticsService: CrashAnalyticsService


    var personService: PersonService
    var companyService: CompanyService

    var timeEntryService: TimeEntryService
    var notificationService: NotificationService
    var userDefaults: UserDefaults
    var connectionService: ConnectionService

    var eventBusService: EventBusService
    var dateTimeHelper: DateTimeHelper
    var offlineService: OfflineService
    var timeEntryFormatHelper: TimeEntryFormatHelper

    var powerUpService: PowerUpService

    /**
     * Each service and helper is built with its no-argument constructor; the fields are public
     * var, so they can be swapped after construction.
     */
    init {
        localFileService = LocalFileService()
        imageProcessingService = ImageProcessingService()
        connectionService = ConnectionService()
        offlineService = OfflineService()

        activityService = ActivityService()
        clientService = ClientService()
        parseCache = ParseCache()
        userService = UserService()
        crashAnalyticsService = CrashAnalyticsService()

        personService = PersonService()
        companyService = CompanyService()

        eventBusService = EventBusService()
        timeEntryService = TimeEntryService()
        notificationService = NotificationService()
        userDefaults = UserDefaults()
        dateTimeHelper = DateTimeHelper()

        timeEntryFormatHelper = TimeEntryFormatHelper()

        powerUpService = PowerUpService()
    }

    /**
     * The warning shows only when the forcing policy and the activity power-up are both on and the
     * entry has action 1 and no activity; every other state hides it. A null entry leaves the
     * warning as it was.
     */
    private fun checkForActivityRequired() {
        if (currentTimeEntry != null) {
            if (policiesPowerUpForceActivities && activityPowerUpEnabled && currentTimeEntry!!.action == 1 && currentTimeEntry!!.activity == null) {
                editTimeEntryUI?.showActivityRequiredWarning()
            } else {
                editTimeEntryUI?.hideActivityRequiredWarning()
            }
        }
    }

    // Names that occur more than once get their index appended so every entry stays selectable
    private fun fillAllActivitiesMap(allActivities: List<Activity>) {
        // Example: names [Design, Admin, Design] give Design to 0, Admin to 1 and "Design (2)" to
        // 2; the index is the position in the list passed in, not in any full list.
        allActivitiesMap = HashMap()
        val allActivitiesSize = allActivities.size
        for (i in 0 until allActivitiesSize) {
            if (!allActivitiesMap.containsKey(allActivities[i].name)) {
                allActivitiesMap[allActivities[i].name] = i
            } else {
                allActivitiesMap[allActivities[i].name + " ($i)"] = i
            }
        }
    }

    /**
     * Same naming scheme as the activity map; presentClientList rebuilds matching labels by
     * checking whether the plain name maps to the current index.
     */
    private fun fillAllClientsMap(allClients: List<Client>) {
        allClientsMap = HashMap()
        val allClientsSize = allClients.size
        for (i in 0 until allClientsSize) {
            if (!allClientsMap.containsKey(allClients[i].name)) {
                allClientsMap[allClients[i].name] = i
            } else {
                allClientsMap[allClients[i].name + " ($i)"] = i
            }
        }
    }

    /**
     * Keeps only activities whose company objectId equals the given company's, in their original
     * order, and returns a new list for the caller to store.
     */
    private fun filterActivitiesByCompanyId(
        allActivities: List<Activity>,
        company: Company
    ): ArrayList<Activity> {
        val allActivitiesFiltered = arrayListOf<Activity>()
        for (activity in allActivities) {
            if (activity.company.objectId == company.objectId) {
                allActivitiesFiltered.add(activity)
            }
        }
        return allActivitiesFiltered
    }

    /**
     * Applies only to users who are neither admin nor owner and only when cached mappings exist.
     * For each element holding a mapping for the entry's person that allows at least one activity,
     * allActivitiesArray becomes that allowed list, so a later element overrides an earlier one. A
     * mapping that allows nothing keeps the full list instead of emptying it. It changes the field
     * rather than returning a result.
     */
    private fun filterActivitiesForAssociatedMembers(allActivities: List<Activity>) {
        if (personActivityMappingList.isNotEmpty()) {
            if (!userService.currentUser.isAdminOrOwner) {
                for (i in personActivityMappingList.indices) {
                    val personActivityMappingDictionary = personActivityMappingList[i]
                    val personActivityMapping =
                        currentTimeEntry?.person?.objectId?.let {
                            personActivityMappingDictionary[it]
                        }
                    if (personActivityMapping != null && personActivityMapping.getAllowedActivities(
                            allActivities
                        ).isNotEmpty()
                    )
                        allActivitiesArray =
                            personActivityMapping.getAllowedActivities(allActivities) as ArrayList<Activity>
                }
            }
        }
    }

    /**
     * Keeps only clients whose company objectId equals the given company's, preserving order.
     */
    private fun filterClientsByCompanyId(
        allClients: List<Client>,
        company: Company
    ): ArrayList<Client> {
        val allClientsFiltered: ArrayList<Client> = arrayListOf()
        for (client in allClients) {
            if (client.company.objectId == company.objectId) {
                allClientsFiltered.add(client)
            }
        }
        return allClientsFiltered
    }

    /**
     * Same rules as the activity member filter: non-admin, non-owner users only, a mapping
     * allowing no clients keeps the full list, and the field is replaced in place of a returned
     * value.
     */
    private fun filterClientsForAssociatedMembers(allClients: List<Client>) {
        if (personClientMappingList.isNotEmpty()) {
            if (!userService.currentUser.isAdminOrOwner) {
                for (i in personClientMappingList.indices) {
                    val personClientMappingDictionary = personClientMappingList[i]
                    val personClientMapping =
                        currentTimeEntry?.person?.objectId?.let {
                            personClientMappingDictionary[it]
                        }
                    if (personClientMapping != null) {
                        if (personClientMapping.getAllowedClients(allClients).isNotEmpty())
                            allClientsArray =
                                personClientMapping.getAllowedClients(allClients) as ArrayList<Client>
                    }
                }
            }
        }
    }

    /**
     * An activity qualifies when it is billable to any client, or when it is billable and its
     * clients contain the selected client; && binds tighter than ||, so the first test alone is
     * enough. Matching relies on how Client defines equality for contains.
     */
    private fun findActivitiesBasedOnSelectedClient(selectedClient: Client): List<Activity> {
        val selectedClientActivities = arrayListOf<Activity>()
        for (activity in allActivitiesArray) {
            if (activity.isBillableToAnyClient || activity.isBillable && activity.clients.contains(
                    selectedClient
                )
            ) {
                selectedClientActivities.add(activity)
            }
        }
        return selectedClientActivities
    }

    /**
     * Reads the cached power-up array for the current company array and derives every flag and
     * sort setting for the entry's company, so it must run after setInitialValues has set company.
     */
    private fun findPowerUps() {
        currentPowerUpArray =
            powerUpService.getPowerUpArrayFromCache(companyService.currentCompanyArray, context)
        activityPowerUpEnabled = currentPowerUpArray.isActivityPowerUpEnabled(company)
        clientPowerUpEnabled = currentPowerUpArray.isClientPowerUpEnabled(company)
        policiesPowerUpForceActivities =
            currentPowerUpArray.isPoliciesPowerUpForceActivities(company)
        policiesPowerUpForceLocation =
            currentPowerUpArray.isPoliciesPowerupForceLocation(company)
        geolocationPowerUpEnabled =
            currentPowerUpArray.isGeolocationPowerUpEnabled(company)
        passcodePowerupEnabled =
            currentPowerUpArray.isPasscodePowerupEnabled(company)
        activitySortBySetting =
            currentPowerUpArray.getActivitySortBySetting(company)
        clientSortBySetting =
            currentPowerUpArray.getClientSortBySetting(company)
        policiesPowerUpForceInOutOrder =
            currentPowerUpArray.isPoliciesPowerupForceInOutOrder(company)
    }

    /**
     * The group is entered before the request and left inside the callback, so notify waits for
     * this list too. On error the exception is kept but filtering and sorting still run on the
     * array as it stands, and leave is still called, so a failed request cannot hold the group
     * open.
     */
    private fun getActivities(group: DispatchGroup) {
        group.enter()
        // Results replace what the array held, so a reload lists each activity once. They are then
        // narrowed to the current company, the member's allowed activities and the sort order. The
        // picker list starts as the full result.
        activityService.getActivityList(
            companyService.currentCompanyArray,
            { activityList, e ->
                kotlin.run {
                    if (e != null) {
                        parseException = e
                    }
                    if (activityList != null) {
                        allActivitiesArray = ArrayList(activityList)
                    }
                    allActivitiesArray =
                        filterActivitiesByCompanyId(allActivitiesArray, company)
                    filterActivitiesForAssociatedMembers(allActivitiesArray)
                    sortAllActivitiesArray(allActivitiesArray)
                    // Plain assignment makes the picker list the same object as
                    // allActivitiesArray, so both see the same contents until a pick replaces the
                    // picker list.
                    selectedClientActivities = allActivitiesArray
                    group.leave()
                }
            },
            parseCache.getOfflineModeEnabled(context), socketStatus,
            context
        )
    }

    /**
     * Both requests share one DispatchGroup and notify runs after both callbacks have left it. Any
     * error from either request shows the connection error and skips presentData, so the view
     * keeps whatever it showed before.
     */
    private fun getActivitiesAndClients() {
        editTimeEntryUI?.showLoadIndicator()

        val group = DispatchGroup()

        // Cleared before the requests so an error from an earlier load cannot block this one.
        parseException = null
        getActivities(group)
        getClients(group)

        group.notify {
            // Copied to a local val so the mutable field can be smart-cast to non-null.
            val parseException = this.parseException
            if (parseException != null) {
                editTimeEntryUI?.showConnectionError(parseException)
                editTimeEntryUI?.hideLoadIndicator()
            } else {
                editTimeEntryUI?.hideLoadIndicator()
                presentData()
            }
        }
    }

    /**
     * Same flow as getActivities, for clients: enter before the request, replace the array with a
     * fresh copy of any result, filter by company and member, sort, and always leave the group.
     */
    private fun getClients(group: DispatchGroup) {
        group.enter()
        clientService.getClientList(
            companyService.currentCompanyArray,
            { clientList, e ->
                kotlin.run {
                    if (e != null) {
                        parseException = e
                    }
                    if (clientList != null) {
                        allClientsArray = ArrayList(clientList)
                    }
                    allClientsArray = filterClientsByCompanyId(allClientsArray, company)
                    filterClientsForAssociatedMembers(allClientsArray)
                    sortAllClientsArray(allClientsArray)
                    // The client picker list is the same object as allClientsArray until a pick
                    // replaces it.
                    selectedActivityClients = allClientsArray
                    group.leave()
                }
            },
            parseCache.getOfflineModeEnabled(context),
            socketStatus,
            context
        )
    }

    /**
     * Action 1 shows the in action; any other value, including null on a missing entry, shows the
     * out action.
     */
    private fun loadAction() {
        if (currentTimeEntry?.action == 1) {
            editTimeEntryUI?.showJibbleInAction()
        } else {
            editTimeEntryUI?.showJibbleOutAction()
        }
    }

    /**
     * Updates the required warning, shows the activity row only for action 1 with the activity
     * power-up on, shows the chosen activity's label, then rebuilds allActivitiesMap from the
     * current picker list so the next dialog's labels resolve.
     */
    private fun loadActivityView() {
        checkForActivityRequired()
        if (activityPowerUpEnabled && currentTimeEntry?.action == 1) {
            editTimeEntryUI?.toggleVisibilityOfActivity(true)
        } else {
            editTimeEntryUI?.toggleVisibilityOfActivity(false)
        }

        if (currentTimeEntry != null && currentTimeEntry?.activity != null) {
            // The activity colour must be a string Color.parseColor accepts, such as #RRGGBB; any
            // other string makes it throw IllegalArgumentException.
            val color = Color.parseColor(currentTimeEntry?.activity?.color)
            var activityName = currentTimeEntry!!.activity?.name
            // Names over 25 characters are cut with slice(0..25), which keeps indices 0 through
            // 25, so a 30-character name shows as 26 characters plus "...", 29 in all.
            if (activityName!!.length > 25) {
                activityName = activityName.slice(0..25) + "..."
            }
            editTimeEntryUI?.showActivityLabel(color, activityName)
            editTimeEntryUI?.showActivityClearButton()
        }
        if (currentTimeEntry?.client != null && currentTimeEntry?.activity == null) {
            editTimeEntryUI?.showChooseActivityWarning()
        }
        // With neither activity nor client chosen, both pickers go back to the full lists so
        // earlier narrowing does not linger.
        if (currentTimeEntry?.client == null && currentTimeEntry?.activity == null) {
            selectedActivityClients = allClientsArray
            selectedClientActivities = allActivitiesArray
        }
        fillAllActivitiesMap(selectedClientActivities)
    }

    /**
     * The client row shows only when both the client and activity power-ups are on and the action
     * is 1. A null entry skips everything here, including the client map rebuild.
     */
    private fun loadClientView() {
        if (currentTimeEntry != null) {
            if (clientPowerUpEnabled && activityPowerUpEnabled && currentTimeEntry?.action == 1) {
                editTimeEntryUI?.toggleVisibilityOfClient(true)
            } else {
                editTimeEntryUI?.toggleVisibilityOfClient(false)
            }
            if (currentTimeEntry?.client != null) {
                if (currentTimeEntry?.client!!.name != null) {
                    editTimeEntryUI?.showClientLabel(currentTimeEntry?.client!!.name!!)
                    editTimeEntryUI?.showClientClearButton()
                }
            } else if (currentTimeEntry?.activity != null && !currentTimeEntry?.activity!!.isBillable) {
                editTimeEntryUI?.showClientNotBillable()
            }
            if (currentTimeEntry?.client == null && currentTimeEntry?.activity == null) {
                selectedActivityClients = allClientsArray
                selectedClientActivities = allActivitiesArray
            }
            // Built from the client picker list, which presentClientList labels later, so both
            // agree on indices.
            fillAllClientsMap(selectedActivityClients)
        }
    }

    /**
     * Starts both cache reads; the member filters only narrow lists with mappings the callbacks
     * have added by the time a list callback runs.
     */
    private fun loadDataFromCache() {
        fetchPersonActivityMappingLocalCache()
        fetchPersonClientMappingLocalCache()
    }

    /**
     * Null notes show nothing, so the view keeps any text it already had.
     */
    private fun loadEntryNotes() {
        if (currentTimeEntry != null) {
            val notes = currentTimeEntry!!.notes
            if (notes != null) {
                editTimeEntryUI?.showNotes(notes)
            }
        }
    }

    /**
     * Address and map are handled separately: the address shows whenever present, while the map
     * shows the location point and is hidden when the entry or its location is null.
     */
    private fun loadLocation() {
        if (currentTimeEntry != null) {
            if (currentTimeEntry!!.locationAddress != null) {
                val locationAddress = currentTimeEntry!!.locationAddress!!
                editTimeEntryUI?.showLocationAddress(locationAddress)
            }
        }

        if (currentTimeEntry != null) {
            val location = currentTimeEntry!!.location
            if (location != null) {
                editTimeEntryUI?.showMap(location.latitude, location.longitude)
            } else {
                editTimeEntryUI?.hideMap()
            }
        } else {
            editTimeEntryUI?.hideMap()
        }
    }

    /**
     * Both helpers receive the entry as nullable and produce the model and name strings the view
     * shows together.
     */
    private fun loadPersonDeviceInfo() {
        val deviceModel = timeEntryFormatHelper.getUserDeviceModel(currentTimeEntry)
        val deviceName = timeEntryFormatHelper.getUserDeviceName(currentTimeEntry)
        editTimeEntryUI?.showPersonDeviceModelAndNameInfo(deviceModel, deviceName)
    }

    /**
     * Tries sources in order and stops at the first that works: a local image cropped to the face
     * rectangle, the thumbnail URL, the full image URL with a face rectangle, then the person's
     * initials. For the full image URL, onPersonImageBitmapLoaded and onPersonImageBitmapFailed
     * below crop the bitmap or fall back to initials.
     */
    private fun loadPersonImage() {
        val bitmapImage =
            localFileService.loadFromDocs(currentTimeEntry?.imageLocalPath, context)

        if (bitmapImage != null) {
            val faceBitmap = imageProcessingService.cropBitmap(
                bitmapImage,
                currentTimeEntry?.faceAreaRect
            )
            if (faceBitmap != null) {
                editTimeEntryUI?.showTimeEntryImageThumbnailFromBitmap(faceBitmap)
                editTimeEntryUI?.hidePersonInitials()
                return
            }
        }

        val thumbnailUrl = currentTimeEntry?.thumbnailUrl
        // An empty URL counts as missing and falls through to the next source.
        if (thumbnailUrl != null && thumbnailUrl.isNotEmpty()) {
            editTimeEntryUI?.showTimeEntryImageThumbnailFromUrl(thumbnailUrl)
            editTimeEntryUI?.hidePersonInitials()
            return
        }
        val imageUrl = currentTimeEntry?.imageUrl
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            val faceRect = currentTimeEntry?.faceAreaRect
            // Without a face rectangle the full image is skipped and the initials are used.
            if (faceRect != null) {
                editTimeEntryUI?.showTimeEntryImageFromUrl(
                    imageUrl,
                    faceRect
                )
                editTimeEntryUI?.hidePersonInitials()
                return
            }
        }
        if (currentTimeEntry?.person != null && currentTimeEntry?.person?.initials != null) {
            editTimeEntryUI?.showPersonInitials(currentTimeEntry?.person!!.initials!!)
        }
    }

    private fun loadPersonName() {
        if (currentPerson != null && currentPerson!!.fullName != null) {
            editTimeEntryUI?.showPersonName(currentPerson!!.fullName!!)
        }
    }

    /**
     * Labels are built the way fillAllClientsMap keyed them: the plain name where the map gives
     * this index, otherwise name plus " (i)", so [Acme, Acme] shows Acme and "Acme (1)". This
     * relies on the map having been built from this same list, as loadClientView does. An empty
     * list opens no dialog.
     */
    private fun presentClientList(selectedActivityClients: List<Client>) {
        var currentIndex = -1
        val clientListArray: ArrayList<String> = arrayListOf()
        for (i in selectedActivityClients.indices) {
            clientListArray.add(
                if (allClientsMap[selectedActivityClients[i].name] == i) selectedActivityClients[i].name
                else selectedActivityClients[i].name + " ($i)"
            )
            // The current client is matched by objectId; -1 is passed when none matches.
            if (currentTimeEntry?.client != null && selectedActivityClients[i].objectId != null && selectedActivityClients[i].objectId == currentTimeEntry?.client?.objectId) {
                currentIndex = i
            }
        }
        if (clientListArray.size != 0) {
            editTimeEntryUI?.showClientList(clientListArray, currentIndex)
        }
    }

    /**
     * Runs every loader once both lists are ready; the activity and client loaders rebuild the
     * label maps from the freshly loaded picker lists.
     */
    private fun presentData() {
        loadPersonName()
        loadPersonDeviceInfo()
        loadPersonImage()
        loadEntryTime()
        loadEntryDate()
        loadActivityView()
        loadClientView()
        loadAction()
        loadLocation()
        loadEntryNotes()
    }

    /**
     * Looks up the Person record for the signed-in user and current company, then opens the admin
     * passcode screen for that person with this presenter as both listeners; a lookup error shows
     * the connection error instead.
     */
    private fun saveConfirmWithAdminPasscode() {
        val currentUser = userService.currentUser
        val currentCompany = companyService.currentCompanyArray
        personService.findPerson(
            currentUser,
            currentCompany,
            { person, e ->
                kotlin.run {
                    if (e != null) {
                        editTimeEntryUI?.showConnectionError(e)
                    } else {
                        val presenter = AdminPasscodePresenter(this, this, person, context)
                        editTimeEntryUI?.showPasscodeScreen(presenter)
                    }
                }
            },
            parseCache.getOfflineModeEnabled(context),
            socketStatus,
            context
        )
    }

    /**
     * The indicator is hidden before the result is checked, so both outcomes clear it. Success
     * posts a TimeEntryUpdatedEvent carrying the entry and closes the screen; failure prints the
     * error code, shows the error and keeps the screen open with the edits.
     */
    private fun sendTimeEntryUpdateRequest() {
        editTimeEntryUI?.showLoadIndicator()
        timeEntryService.updateTimeEntry(
            currentTimeEntry
        ) { e ->
            kotlin.run {
                editTimeEntryUI?.hideLoadIndicator()
                if (e != null) {
                    println("Error code: " + e.code)
                    editTimeEntryUI?.showConnectionError(e)
                } else {
                    currentTimeEntry?.let {
                        eventBusService.postNewEvent(
                            TimeEntryUpdatedEvent(
                                timeEntry = it
                            )
                        )
                    }
                    editTimeEntryUI?.goBack()
                }
            }
        }
    }

    /**
     * The index must come from allActivitiesMap for the list shown; a null index throws
     * NullPointerException. A non-billable activity clears the client and empties the client
     * picker; one billable to any client offers all clients; otherwise its own clients are offered
     * when it has some, and with none the client picker keeps its current list.
     */
    private fun setActivity(selectedActivityIndex: Int?) {
        val activitySelected = selectedClientActivities[selectedActivityIndex!!]
        currentTimeEntry?.activity = activitySelected
        if (!activitySelected.isBillable) {
            selectedActivityClients = arrayListOf()
            currentTimeEntry?.client = null
        } else if (activitySelected.isBillableToAnyClient) {
            selectedActivityClients = allClientsArray
        } else if (activitySelected.clients != null && activitySelected.clients.size > 0) {
            selectedActivityClients = ArrayList(activitySelected.clients)
        }
        editTimeEntryUI?.hideChooseActivityWarning()
        // Both views are reloaded so the warning, labels and both label maps follow the new picker
        // lists.
        loadActivityView()
        loadClientView()
        editTimeEntryUI?.hideActivityList()
    }

    /**
     * Setting the client before the reloads lets its label show, and loadActivityView then
     * rebuilds allActivitiesMap from the narrowed activity list.
     */
    private fun setClient(selectedClientIndex: Int?) {
        val clientSelected = selectedActivityClients[selectedClientIndex!!]
        currentTimeEntry?.client = clientSelected
        selectedClientActivities = ArrayList(findActivitiesBasedOnSelectedClient(clientSelected))
        loadClientView()
        loadActivityView()
        editTimeEntryUI?.hideClientList()
    }

    /**
     * Takes year, month and day from the pick and keeps the entry's hour and minute; seconds and
     * milliseconds are not set, so they keep their earlier values. An entry at 09:15 moved to
     * another day stays at 09:15 on the picked day.
     */
    private fun setDateForEntry(selectedDate: Date) {
        val calendarForDate = Calendar.getInstance()
        calendarForDate.time = selectedDate
        // Starts from the entry's date, whose time a new entry takes from now after loading.
        currentTimeEntry?.date?.let { editedCalendar.time = it }
        editedCalendar.set(
            calendarForDate[Calendar.YEAR],
            calendarForDate[Calendar.MONTH],
            calendarForDate[Calendar.DAY_OF_MONTH],
            editedCalendar[Calendar.HOUR_OF_DAY],
            editedCalendar[Calendar.MINUTE]
        )
        currentTimeEntry?.date = editedCalendar.time
    }

    /**
     * Calendar.setTime throws NullPointerException on null, so the entry and its date must both be
     * set before loadData.
     */
    private fun setInitialValues() {
        if (currentTimeEntry != null) {
            if (currentTimeEntry!!.person != null) {
                if (currentTimeEntry!!.person?.company != null) {
                    company = currentTimeEntry!!.person!!.company!!
                }
            }
        }
        editedCalendar.time = currentTimeEntry?.date
    }

    /**
     * Takes hour and minute from the pick and keeps the calendar's year, month and day, which
     * setInitialValues or the date setter placed there. An entry at 09:15 with 17:40 picked
     * becomes 17:40 on the same day.
     */
    private fun setTimeForEntry(selectedDate: Date) {
        val calendarForDate = Calendar.getInstance()
        calendarForDate.time = selectedDate
        editedCalendar.set(
            editedCalendar[Calendar.YEAR],
            editedCalendar[Calendar.MONTH],
            editedCalendar[Calendar.DAY_OF_MONTH],
            calendarForDate[Calendar.HOUR_OF_DAY],
            calendarForDate[Calendar.MINUTE]
        )
        currentTimeEntry?.date = editedCalendar.time
    }

    /**
     * "name" sorts case-insensitively by name, "createdAt" or null by creation date, and any other
     * value leaves the list untouched.
     */
    private fun sortAllActivitiesArray(mutableListToSort: MutableList<Activity>) {
        if (activitySortBySetting != null) {
            if (activitySortBySetting == "name") {
                compareActivitiesByName(mutableListToSort)
            } else if (activitySortBySetting == "createdAt") {
                compareActivitiesByDate(mutableListToSort)
            }
        } else {
            compareActivitiesByDate(mutableListToSort)
        }
    }

    private fun sortAllClientsArray(mutableListToSort: MutableList<Client>) {
        if (clientSortBySetting != null) {
            if (clientSortBySetting == "name") {
                compareClientsByName(mutableListToSort)
            } else if (clientSortBySetting == "createdAt") {
                compareClientsByDate(mutableListToSort)
            }
        } else {
            compareClientsByDate(mutableListToSort)
        }
    }

    /**
     * Both pickers go back to the full lists, because a chosen activity may have narrowed the
     * client list. Both views are loaded again, so both name maps index the full lists.
     */
    fun clearSelectedActivity() {
        selectedClientActivities = allActivitiesArray
        selectedActivityClients = allClientsArray
        editTimeEntryUI?.hideActivityClearButton()
        currentTimeEntry?.activity = null
        editTimeEntryUI?.clearActivity()
        loadActivityView()
        loadClientView()
    }

    fun clearSelectedClient() {
        selectedActivityClients = allClientsArray
        selectedClientActivities = allActivitiesArray
        editTimeEntryUI?.hideClientClearButton()
        currentTimeEntry?.client = null
        editTimeEntryUI?.clearClient()
        loadClientView()
        loadActivityView()
    }

    open fun loadBundleData(
        currentTimeEntry: TimeEntry?,
        currentPerson: Person?
    ) {
        this.currentTimeEntry = currentTimeEntry
        this.currentPerson = currentPerson
    }

    open fun loadData() {
        setInitialValues()
        setTabLayoutVisibility()
        findPowerUps()
        getActivitiesAndClients()
        checkForActivityRequired()
    }

    /**
     * Registers only when not already registered, so repeated calls do not subscribe twice. It
     * posts the analytics event, then starts the cache reads that the member filters need.
     */
    fun onCreate() {
        if (!eventBusService.isRegisteredToObject(this)) {
            eventBusService.registerEvents(this)
        }
        eventBusService.postNewEvent(
            MixpanelEvent(
                eventKey = "View Timesheet > View Edit Time Entry"
            )
        )
        loadDataFromCache()
    }

    /**
     * The date is stored on the entry first, then the view shows its formatted string.
     */
    fun onDatePickerDateSelected(date: Date) {
        val dateString = dateTimeHelper.dateString(date)
        setDateForEntry(date)
        editTimeEntryUI?.showDate(dateString)
    }

    /**
     * Falls back to initials when a full image could not be loaded; without initials nothing
     * changes.
     */
    fun onPersonImageBitmapFailed() {
        if (currentTimeEntry != null) {
            if (currentTimeEntry!!.person?.initials != null) {
                editTimeEntryUI?.showPersonInitials(currentTimeEntry!!.person!!.initials!!)
            }
        }
    }

    /**
     * A null crop leaves the view as it was, so the initials stay visible.
     */
    fun onPersonImageBitmapLoaded(bitmap: Bitmap, faceRect: Rect) {
        val faceBitmap = imageProcessingService.cropBitmap(bitmap, faceRect)
        if (faceBitmap != null) {
            editTimeEntryUI?.showTimeEntryImageThumbnailFromBitmap(faceBitmap)
            editTimeEntryUI?.hidePersonInitials()
        }
    }

    /**
     * Delivered on the main thread; the full loadData rerun refreshes flags, lists and every view
     * for the new settings. Identity comparison works because enum constants are singletons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPowerUpsChanged(eventType: EventBusEventType) {
        if (eventType === EventBusEventType.POWERUPS_CHANGED) {
            loadData()
        }
    }

    /**
     * For an entry dated today or later, a time later than now is rejected; for earlier days any
     * time is accepted. The check compares the picked Date as given, not joined with the entry's
     * day. Example: with the entry today and the clock at 10:00, picking 11:00 shows the invalid
     * time message, while for yesterday's entry 11:00 is stored. A null entry or date ignores the
     * pick.
     */
    fun onTimePickerTimeSelected(date: Date) {
        val selectedTime = Calendar.getInstance()
        selectedTime.time = date
        val now = Calendar.getInstance()
        if (currentTimeEntry != null) {
            val timeEntryDate = currentTimeEntry!!.date
            if (timeEntryDate != null) {
                val startOfToday = dateTimeHelper.getStartOfDayGivenDate(Date())
                if (!timeEntryDate.before(startOfToday)) {
                    if (selectedTime.timeInMillis > now.timeInMillis) {
                        editTimeEntryUI?.showInvalidTimeMessage()
                    } else {
                        val timeString = dateTimeHelper.timeString(date)
                        setTimeForEntry(date)
                        editTimeEntryUI?.showTime(timeString)
                    }
                } else {
                    val timeString = dateTimeHelper.timeString(date)
                    setTimeForEntry(date)
                    editTimeEntryUI?.showTime(timeString)
                }
            }
        }
    }

    /**
     * Labels follow the fillAllActivitiesMap scheme, so the map must come from
     * selectedClientActivities, as loadActivityView builds it. The current activity is matched by
     * name rather than objectId, so with duplicate names the last match is preselected.
     */
    fun selectActivity() {
        var currentIndex = -1
        val activityListArray = ArrayList<String>()
        for (i in selectedClientActivities.indices) {
            activityListArray.add(
                if (allActivitiesMap[selectedClientActivities[i].name] == i) selectedClientActivities[i].name
                else selectedClientActivities[i].name + " ($i)"
            )
            if (currentTimeEntry?.activity != null && currentTimeEntry?.activity?.name == selectedClientActivities[i].name) {
                currentIndex = i
            }
        }
        if (activityListArray.isNotEmpty()) {
            editTimeEntryUI?.showActivityList(activityListArray, currentIndex)
        }
    }

    /**
     * Nothing happens when validate fails, since it has already shown its own message. The
     * passcode screen is required only when the passcode power-up is on, kiosk and passcode are
     * not disabled locally, and the user is admin, owner or manager; correctPasscode then finishes
     * the save.
     */
    open fun updateTimeEntry() {
        if (validate()) {
            if (passcodePowerupEnabled && !userDefaults.getKioskDisabled(context) &&
                !userDefaults.getPasscodeDisabled(context) &&
                (userService.currentUser.isAdminOrOwner || userService.currentUser.isManager)
            ) {
                val presenter =
                    PasscodePresenter(this, this, currentTimeEntry?.person, context)
                editTimeEntryUI?.showPasscodeScreen(presenter)
            } else {
                updateTimeEntryNoPasscode()
            }
        }
    }

    /**
     * Action 2 clears activity and client before sending, which matches validate letting action 2
     * skip the client-without-activity check.
     */
    open fun updateTimeEntryNoPasscode() {
        if (currentTimeEntry?.action == 2) {
            currentTimeEntry?.activity = null
            currentTimeEntry?.client = null
        }
        sendTimeEntryUpdateRequest()
    }

    /**
     * Checks run in order and stop at the first failure: a client without an activity unless
     * action is 2, notes over 999 characters (1000 fails), a missing or empty change reason, then
     * a missing activity for action 1 when the forcing policy and activity power-up are on and the
     * user is a member or kiosk is not disabled.
     */
    open fun validate(): Boolean {
        if (currentTimeEntry == null) {
            return true
        }
        if (currentTimeEntry?.client != null && currentTimeEntry?.activity == null && currentTimeEntry?.action != 2) {
            editTimeEntryUI?.showChooseActivityWarning()
            editTimeEntryUI?.showConfirmNotEnabledWithOnlyClient()
            return false
        }
        val currentUser = userService.currentUser
        if (currentTimeEntry?.notes != null && currentTimeEntry?.notes!!.length > 999) {
            editTimeEntryUI?.showNoteLengthError()
            return false
        }
        if (currentTimeEntry?.updateNotes == null || currentTimeEntry!!.updateNotes!!.isEmpty()) {
            editTimeEntryUI?.showEmptyChangeReasonError()
            return false
        }
        return if (policiesPowerUpForceActivities && activityPowerUpEnabled && currentTimeEntry?.activity == null && currentTimeEntry?.action == 1 && (currentUser.isMember || !userDefaults.getKioskDisabled(
                context
            ))
        ) {
            editTimeEntryUI?.showSelectActivityError()
            false
        } else true
    }

    /**
     * sortWith is stable, so items with equal keys keep their relative order from the service.
     */
    private fun compareActivitiesByDate(mutableListToCompare: MutableList<Activity>) {
        mutableListToCompare.sortWith { activityOne, activityTwo -> activityOne.createdAt.compareTo(activityTwo.createdAt) }
    }

    private fun compareActivitiesByName(mutableListToCompare: MutableList<Activity>) {
        mutableListToCompare.sortWith { activityOne, activityTwo -> activityOne.name.compareTo(activityTwo.name, true) }
    }

    private fun compareClientsByDate(mutableListToCompare: MutableList<Client>) {
        mutableListToCompare.sortWith { clientOne, clientTwo -> clientOne.createdAt.compareTo(clientTwo.createdAt) }
    }

    private fun compareClientsByName(mutableListToCompare: MutableList<Client>) {
        mutableListToCompare.sortWith { clientOne, clientTwo ->
            clientOne.name.compareTo(clientTwo.name, true)
        }
    }

    /**
     * Errors or an empty result leave the mapping list unchanged, which turns member filtering
     * off. Mappings are keyed by personId, and a later mapping with the same personId replaces an
     * earlier one in the map.
     */
    private fun fetchPersonActivityMappingLocalCache() {
        offlineService.fetchPersonActivityMappingListFromCache(context, object : FindCallback<PersonActivityMapping> {
            override fun done(
                personActivityMappingList: List<PersonActivityMapping>?,
                parseException: ParseException?
            ) {
                if (parseException == null && personActivityMappingList != null && !personActivityMappingList.isEmpty()) {
                    val personIdPersonActivityMapMappingHashMap = HashMap<String, PersonActivityMapping>()
                    for (personActivityMapping in personActivityMappingList) {
                        if (personActivityMapping.personId != null) {
                            personIdPersonActivityMapMappingHashMap[personActivityMapping.personId] = personActivityMapping
                            synchronized(this) { this@EditTimeEntryPresenter.personActivityMappingList.add(personIdPersonActivityMapMappingHashMap) }
                        }
                    }
                }
            }
        })
    }

    /**
     * Same flow as the activity mapping read, for client mappings; mappings without a personId are
     * skipped.
     */
    private fun fetchPersonClientMappingLocalCache() {
        offlineService.fetchPersonClientMappingListFromCache(context, object : FindCallback<PersonClientMapping> {
            override fun done(
                personClientMappingList: List<PersonClientMapping>?,
                parseException: ParseException?
            ) {
                if (parseException == null && personClientMappingList != null && !personClientMappingList.isEmpty()) {
                    val personIdPersonClientMappingHashMap = HashMap<String, PersonClientMapping>()
                    for (personClientMapping in personClientMappingList) {
                        if (personClientMapping.personId != null) {
                            personIdPersonClientMappingHashMap[personClientMapping.personId] = personClientMapping
                            synchronized(this) { this@EditTimeEntryPresenter.personClientMappingList.add(personIdPersonClientMappingHashMap) }
                        }
                    }
                }
            }
        })
    }

    private fun loadEntryDate() {
        if (editTimeEntryUI != null) {
            editTimeEntryUI?.showDate(dateTimeHelper.dateString(currentTimeEntry?.date))
        }
    }

    /**
     * Cancelling leaves the edited values on the entry, unsaved, with the screen still open.
     */
    override fun cancelPasscode() {}
    /**
     * Saves without validating again, since updateTimeEntry validated before showing the passcode
     * screen.
     */
    override fun correctPasscode() {
        updateTimeEntryNoPasscode()
    }

    /**
     * After this the presenter keeps running its callbacks, but none of them reach a view.
     */
    fun detachUI() {
        editTimeEntryUI = null
    }

    open fun loadEntryTime() {
        if (editTimeEntryUI != null) {
            editTimeEntryUI?.showTime(dateTimeHelper.timeString(currentTimeEntry?.date))
        }
    }

    /**
     * Must pair with onCreate so the event bus stops delivering power-up changes to this
     * presenter.
     */
    fun onDestroy() {
        eventBusService.unRegisterEvents(this)
    }

    /**
     * The label must match a key in allActivitiesMap exactly; an unknown label gives a null index,
     * which setActivity does not accept.
     */
    fun onFilteredActivityDialogClicked(activityName: String) {
        val selectedActivityIndex = allActivitiesMap[activityName]
        setActivity(selectedActivityIndex)
    }

    /**
     * The label must match a key in allClientsMap, which loadClientView built from the client
     * picker list.
     */
    fun onFilteredClientDialogClicked(clientName: String) {
        val selectedClientIndex = allClientsMap[clientName]
        setClient(selectedClientIndex)
    }

    override fun recoverCancelled() {}
    /**
     * Restarts updateTimeEntry, so validation and the passcode check both run again.
     */
    override fun recoverSuccess() {
        updateTimeEntry()
    }

    /**
     * Opens the admin passcode screen for the signed-in user's own person record.
     */
    override fun recoverWithAdminPasscode() {
        saveConfirmWithAdminPasscode()
    }

    fun selectClient() {
        presentClientList(selectedActivityClients)
    }

    /**
     * Only stores the value; the activity and client rows are not refreshed here, and validate and
     * updateTimeEntryNoPasscode read it later.
     */
    fun setAction(newAction: Int) {
        currentTimeEntry?.action = newAction
    }

    /**
     * validate rejects a save while this reason is null or empty.
     */
    fun setChangeReason(reason: String) {
        currentTimeEntry?.updateNotes = reason
    }

    /**
     * validate rejects notes longer than 999 characters.
     */
    fun setNote(note: String) {
        currentTimeEntry?.notes = note
    }

    fun setUI(editTimeEntryUI: EditTimeEntryUI) {
        this.editTimeEntryUI = editTimeEntryUI
    }

    /**
     * The default hides the tab layout; loadData calls this on each load, so an override runs on
     * every reload too.
     */
    open fun setTabLayoutVisibility() {
        editTimeEntryUI?.hideTabLayout()
    }
}
