/*
 * Downloads offline-mode data for each company through the "fetchOfflineModeData" cloud function,
 * builds per-person client and activity id mappings from the returned team members, and pins them
 * locally so the two cache readers can load them later. The multi-company fetch enters a
 * DispatchGroup once per company. Each cloud callback adds mappings to the shared lists under
 * lockObject and then leaves the group. When every company has left, the notify block pins the
 * collected lists and reports true. Company ids whose callback ran are kept in cachedCompanyIds
 * and saved to UserDefaults.
 */
package io.jibble.core.jibbleframework.service

import android.content.Context

import com.parse.FindCallback
import com.parse.FunctionCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.SaveCallback

import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.OfflineModeData
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PersonActivityMapping
import io.jibble.core.jibbleframework.domain.PersonClientMapping
import io.jibble.core.jibbleframework.generic.SingleResultCallback
import io.jibble.core.jibbleframework.helpers.DispatchGroup
import io.jibble.core.jibbleframework.helpers.ParseObjectDecoder

import org.json.JSONObject

/**
 * Mapping lists accumulate across fetches; clearCache empties them. Pin lists are emptied at the
 * start of each fetch, so only the current fetch's entries are pinned.
 */
class OfflineService {
    private val TAG = OfflineService::class.java.simpleName
    private val parseCloudCallWrapper = ParseCloudCallWrapper()
    /**
     * Guards the mapping and pin lists, which are written from per-company cloud callbacks and
     * cleared at the start of each fetch.
     */
    private val lockObject = Any()
    /**
     * Each added entry is a personId-keyed map; entries build up across fetches until clearCache.
     */
    private var personActivityMappingList: MutableList<Map<String, PersonActivityMapping>> = ArrayList()
    private var personClientMappingList: MutableList<Map<String, PersonClientMapping>> = ArrayList()
    /**
     * Mapping objects from the current fetch only; these are what the notify block pins.
     */
    private val personClientMappingLocalPinList = ArrayList<ParseObject>()
    private val personActivityMappingLocalPinList = ArrayList<ParseObject>()
    private val userDefaults = UserDefaults()
    /**
     * Insertion-ordered ids of companies whose fetch callback ran, on success or error; the whole
     * set is saved after each one.
     */
    private val cachedCompanyIds = LinkedHashSet<String>()
    /**
     * Used only in the log line below.
     */
    private var counter = 0

    /**
     * Fetching offline mode data for company.
     * With kiosk disabled only the own person's data is requested (selfPersonOnly), otherwise the whole team's.
     *
     * @param companies user members companies
     * @param context context
     * @param callback callback
     */
    fun fetchMultipleCompanyOfflineDataWithGroup(companies: List<Company>, context: Context, callback: SingleResultCallback<Boolean>) {
        counter++
        println("fetchMultipleCompanyOfflineDataWithGroup called: $counter")

        val dispatchQueueGroup = DispatchGroup()

        // Cleared under the same lock the mapping builders use when they add.
        synchronized(lockObject) {
            personClientMappingLocalPinList.clear()
            personActivityMappingLocalPinList.clear()
        }

        for (company in companies) {
            println("STACK CALL: company.name: ${company.name} - ${company.objectId}")
            // Each call enters the group before starting its cloud call, so every company is
            // counted before notify is registered.
            fetchOfflineModeDataForCompany(company.objectId, context, dispatchQueueGroup)
        }

        // Copies are pinned, so a later fetch clearing the pin lists does not change the lists
        // handed to pinning.
        dispatchQueueGroup.notify(DispatchGroup.ExecutionBlock {
            cachePersonClientMapping(ArrayList(personClientMappingLocalPinList))
            cachePersonActivityMapping(ArrayList(personActivityMappingLocalPinList))
            // Always reports true, even if every company failed; errors are only printed.
            callback.done(true)
        })
    }

    private fun fetchOfflineModeDataForCompany(companyId: String, context: Context, dispatchGroup: DispatchGroup){

        // Balanced by the leave below, which runs on both the success and error paths.
        dispatchGroup.enter()

        val params = HashMap<String, Any>()
        params["teamId"] = companyId
        //selfPersonOnly is true when kiosk mode is disabled
        params["selfPersonOnly"] = userDefaults.getKioskDisabled(context)

        parseCloudCallWrapper.callFunctionInBackground("fetchOfflineModeData", params, object: FunctionCallback<Map<String, Any>> {
            override fun done(result: Map<String, Any>?, error: ParseException?) {

                // A null result with no error skips parsing, but the company is still recorded as
                // cached.
                if (result != null && error == null) {
                    val data = createOfflineModeData(result)
                    parsePersonActivityClientMapping(data)
                }
                else if (error != null) {
                    val errorMsg = "Error fetching data! ${error.code} - ${error.message}"
                    println(errorMsg)
                }

                cachedCompanyIds.add(companyId)
                userDefaults.setCachedCompanyIdArray(context, cachedCompanyIds)

                println("STACK CALL: company.id: $companyId")
                dispatchGroup.leave()
            }
        }, context)
    }

    /**
     * Builds OfflineModeData from the loaded company data
     */
    private fun createOfflineModeData(loadedData: Map<String, Any>): OfflineModeData {
        // Each section is read by its key from the response and assigned only when decoding
        // returns non-null, so absent sections keep OfflineModeData's defaults.
        var offlineModeData = OfflineModeData()

        val parseObjectDecoder = ParseObjectDecoder()
        val jsonData = JSONObject(loadedData)

        var data: List<Nothing> = parseObjectDecoder.convertJsonArrayToParseObjectArray(jsonData.optJSONArray("clients"), "Client")
        if (data != null) {
            offlineModeData.clients = data
        }

        data = parseObjectDecoder.convertJsonArrayToParseObjectArray(jsonData.optJSONArray("activities"), "Activity")
        if (data != null) {
            offlineModeData.activities = data
        }

        data = parseObjectDecoder.convertJsonArrayToParseObjectArray(jsonData.optJSONArray("geoFences"), "GeoFence")
        if (data != null) {
            offlineModeData.geoFences = data
        }

        // "team" is a single object, not an array, so it is decoded alone and cast to Company.
        val company = parseObjectDecoder.convertJsonObjectToParseObject(jsonData.optJSONObject("team"), "Company") as Company?
        if (company != null) {
            offlineModeData.team = company
        }

        data = parseObjectDecoder.convertJsonArrayToParseObjectArray(jsonData.optJSONArray("teamMembers"), "Person")
        if (data != null) {
            offlineModeData.teamMembers = data
        }

        data = parseObjectDecoder.convertJsonArrayToParseObjectArray(jsonData.optJSONArray("powerUps"), "PowerUp")
        if (data != null) {
            offlineModeData.powerUps = data
        }

        return offlineModeData
    }


    /**
     * Create activity and client mapping data
     *
     * @param offlineModeData data
     */
    private fun parsePersonActivityClientMapping(offlineModeData: OfflineModeData) {

        val team = offlineModeData.teamMembers
        // Mappings come only from teamMembers; with no members nothing is added for this company.
        if (team == null || team.size == 0) {
            return
        }

        createPersonClientMapping(team)
        createPersonActivityMapping(team)
    }

    /**
     * Empties only the accumulated mapping lists; the pin lists and anything already pinned stay.
     */
    fun clearCache() {
        personActivityMappingList.clear()
        personClientMappingList.clear()
    }

    /**
     * Creating Person - Client Mapping data for each team member
     */
    private fun createPersonClientMapping(team: List<Person>) {
        // One map per call, shared by every member of this team and keyed by personId.
        val mappings = HashMap<String, PersonClientMapping>()

        for (profile in team) {
            // Members with no clients get no mapping object, so nothing is pinned for them.
            if (profile.clientsArray == null || profile.clientsArray.size == 0) {
                continue
            }

            val pcm = PersonClientMapping()
            pcm.personId = profile.objectId

            val clientIdsList = ArrayList<String>()
            for (client in profile.clientsArray) {
                // Entries without "objectId" are dropped; for example, clients [{objectId: a},
                // {name: x}] give [a].
                val clientId = client["objectId"]
                if (clientId != null) {
                    clientIdsList.add(clientId)
                }
            }

            // Locked because callbacks for several companies may add mappings to the shared lists.
            synchronized(lockObject) {
                mappings[pcm.personId] = pcm
                pcm.clientIdsList = clientIdsList
                personClientMappingLocalPinList.add(pcm)
                personClientMappingList.add(mappings)
            }
        }
    }

    /**
     * Creating Person - Activity Mapping data for each team member
     */
    private fun createPersonActivityMapping(team: List<Person>) {
        // Built the same way as the client mapping: one shared map per call, and members without
        // activities are skipped.
        val mappings = HashMap<String, PersonActivityMapping>()

        for (profile in team) {
            if (profile.activitiesArray == null || profile.activitiesArray.size == 0) {
                continue
            }

            val pcm = PersonActivityMapping()

            pcm.personId = profile.objectId

            val activityIdsList = ArrayList<String>()

            for (activity in profile.activitiesArray) {
                val activityId = activity["objectId"]
                if (activityId != null) {
                    activityIdsList.add(activityId)
                }
            }

            synchronized(lockObject) {
                mappings[pcm.personId] = pcm
                pcm.activityIdsList = activityIdsList
                personActivityMappingLocalPinList.add(pcm)
                personActivityMappingList.add(mappings)
            }
        }

    }

    /**
     * Fetching Person - Activity Mapping data from cache
     */
    fun fetchPersonActivityMappingListFromCache(context: Context, callback: FindCallback<PersonActivityMapping>) {

        val activityMappingQuery = CachedParseQuery<PersonActivityMapping>(PersonActivityMapping::class.java, false, context)
        activityMappingQuery.findObjectsInCache("PinPersonActivityMappingList") { personActivityMappingList, e ->
            if (personActivityMappingList == null || personActivityMappingList.size == 0) {
                callback.done(null, e)
            } else {
                callback.done(personActivityMappingList, e)
            }
        }

    }

    /**
     * Fetching Person - Client Mapping data from cache
     */
    fun fetchPersonClientMappingListFromCache(context: Context, callback: FindCallback<PersonClientMapping>) {

        val clientMappingQuery = CachedParseQuery<PersonClientMapping>(PersonClientMapping::class.java, false, context)
        clientMappingQuery.findObjectsInCache("PinPersonClientMappingList") { personClientMappingList, e ->
            if (personClientMappingList == null || personClientMappingList.size == 0) {
                callback.done(null, e)
            } else {
                callback.done(personClientMappingList, e)
            }
        }

    }

    //region *** Local Pin Helper Methods ***
    private fun cacheAllInBackground(pinName: String, parseObjectList: List<ParseObject>) {
        try {
            // Runs synchronously before pinning, so old objects under this name are removed first;
            // if it throws, the new list is not pinned and the error is only printed.
            ParseObject.unpinAll(pinName)
            // The empty SaveCallback means pinning failures go unreported.
            ParseObject.pinAllInBackground(pinName, parseObjectList, SaveCallback {  })
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    //endregion

    //region *** Add to local pin list Helper Methods ***
    private fun cachePersonClientMapping(parseObjectList: List<ParseObject>) {
        // The pin name must match the one read in fetchPersonClientMappingListFromCache.
        return cacheAllInBackground("PinPersonClientMappingList", parseObjectList)
    }

    private fun cachePersonActivityMapping(parseObjectList: List<ParseObject>) {
        // The pin name must match the one read in fetchPersonActivityMappingListFromCache.
        return cacheAllInBackground("PinPersonActivityMappingList", parseObjectList)
    }
    //endregion

}
