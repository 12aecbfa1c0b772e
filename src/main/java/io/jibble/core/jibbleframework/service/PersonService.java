/*
 * Loads, updates and soft-deletes team member (Person) records through Parse queries and cloud
 * calls, and mirrors loaded lists into named local pins. The company and manager list loaders
 * fetch 1000 records at a time by recursing from each query callback. They collect pages into an
 * instance list and a skip offset that both loaders share, then replace the matching pin before
 * handing the full list to the caller. findPerson stores its match in a static field, so every
 * PersonService instance sees the same current person.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds paging state between calls, so one instance should run one person-list load at a time; a
 * new company or manager list load starts again from the first page with an empty list.
 */
public class PersonService{

    private TimeEntryService timeEntryService = new TimeEntryService();
    private ParseCloudCallWrapper parseCloudCallWrapper = new ParseCloudCallWrapper();
    private List<Person> tempPersonList = new ArrayList<>();
    private List<Person> tempManagerPersonList = new ArrayList<>();

    /**
     * Page size for both list loaders; a page shorter than this marks the last page.
     */
    private int limitSize = 1000;
    /**
     * Offset shared by the company and manager loaders and reset to 0 by each public entry point,
     * so two loads running at once would advance each other's offset.
     */
    private int skipSize = 0;
    /**
     * Static, so a match stored by findPerson on one instance is visible from all of them; it
     * stays null until findPerson finds someone, and a later miss does not clear it.
     */
    public static Person person;


    public Person getCurrentPerson(){
        return person;
    }

    /**
     * True unless some company has sort-by-first-name set, and an empty list gives true; for flags
     * [false, true] the loop breaks at the second company and returns false.
     */
    public boolean checkSortOptionForLastNameForCompanies(List<Company> companyList){
        boolean sortByLastName = true;
        for(Company company: companyList){
            if(company.getSortByFirstName()){
                sortByLastName = false;
                break;
            }
        }
        return sortByLastName;
    }

    public void deletePerson(Person person, SaveCallback saveCallback){
        // Soft delete: the record is kept, but the queries here exclude anything with archivedAt
        // set, so the person drops out of later loads.
        person.put("archivedAt", new Date());
        person.saveInBackground(saveCallback);
    }


    public TimeEntry findLastTimeEntryFromCacheForPerson(final Person person, final boolean fromPin, Context context) {

        try {
            List<TimeEntry> cacheTimeEntryArray = timeEntryService.timeEntryListFromCacheForCompanyArray(fromPin, context);
            // Both lists are reversed in place before combining, so the search sees cached entries
            // in reversed order followed by unsaved entries in reversed order.
            Collections.reverse(cacheTimeEntryArray);

            List<TimeEntry> notSavedTimeEntries = this.timeEntryService.notSavedTimeEntryList();

            List<TimeEntry> combinedTimeEntries = new ArrayList<>(cacheTimeEntryArray);
            Collections.reverse(notSavedTimeEntries);
            combinedTimeEntries.addAll(notSavedTimeEntries);

            return person.getLastTimeEntrySearchInArray(combinedTimeEntries);

        } catch (com.parse.ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void findPerson(User user, List<Company> companyList, final SingleResultErrorCallback<Person> singleResultErrorCallback, final boolean fromPin, boolean fromProductionServer, Context context){
        CachedParseQuery<Person> query = new CachedParseQuery<>(Person.class, fromProductionServer, context);
        query.whereContainedIn("company", companyList);
        query.whereEqualTo("user", user);
        query.whereKeyDoesNotExistOrNull("archivedAt");
        query.include("lastTimeEntry");
        query.include("geoFences");
        query.setLimit(1);
        query.findInBackground("PinPersonForUser", fromPin, (people, e) -> {
            // An empty or null result reports null with whatever error the query gave, which may
            // itself be null, and leaves the static person unchanged.
            if(people != null && people.size() > 0){
                person = people.get(0);
                singleResultErrorCallback.done(people.get(0), e);
            }else{
                singleResultErrorCallback.done(null, e);
            }
        });
    }

    public void findPersonListForCompany(final List<Company> companyList, final FindCallback<Person> callback, final boolean fromPin, boolean fromProductionServer, Context context){
        tempPersonList = new ArrayList<>();
        skipSize = 0;
        findPersonListPageForCompany(companyList, callback, fromPin, fromProductionServer, context);
    }

    private void findPersonListPageForCompany(final List<Company> companyList, final FindCallback<Person> callback, final boolean fromPin, boolean fromProductionServer, Context context){
        CachedParseQuery<Person> query = new CachedParseQuery<>(Person.class, fromProductionServer, context);
        query.whereContainedIn("company", companyList);
        query.whereKeyDoesNotExistOrNull("archivedAt");
        query.include("lastTimeEntry");
        query.include("geoFences");
        // One company preferring first names is enough to switch the whole list to first-name
        // order.
        if (checkSortOptionForLastNameForCompanies(companyList)) {
            query.orderByAscending("canonicalLastName");
            query.addAscendingOrder("canonicalFirstName");
        }else{
            query.orderByAscending("canonicalFirstName");
            query.addAscendingOrder("canonicalLastName");
        }

        query.setLimit(limitSize);
        query.setSkip(skipSize);
        query.findInBackground("PersonArrayPinName", fromPin, (people, e) -> {
            // Pages recurse until one comes back shorter than limitSize; with 2300 people the
            // skips are 0, 1000 and 2000, and the third page of 300 ends the load, while exactly
            // 2000 people needs a third, empty page to finish.
            if(people != null && e == null){
                tempPersonList.addAll(people);
                skipSize += limitSize;
                if (people.size() < limitSize) {
                    // Only network results rewrite the pin; a load that read from the pin returns
                    // its list directly.
                    if (!fromPin) {
                        savePersonListToCache(callback);
                    } else {
                        callback.done(tempPersonList, null);
                    }
                }else{
                    findPersonListPageForCompany(companyList, callback, fromPin, fromProductionServer, context);
                }
            }else{
                // On error the caller still receives the pages gathered so far, together with the
                // error.
                callback.done(tempPersonList, e);
            }
        });
    }

    public void findPersonListForManager(final Person manager, final FindCallback<Person> callback, final boolean fromPin, boolean fromProductionServer, Context context){
        tempManagerPersonList = new ArrayList<>();
        skipSize = 0;
        findPersonListPageForManager(manager, callback, fromPin, fromProductionServer, context);
    }

    private void findPersonListPageForManager(final Person manager, final FindCallback<Person> callback, final boolean fromPin, boolean fromProductionServer, Context context){
        // The network path combines the manager's managedMembers relation, filtered on archivedAt,
        // with a query for the manager's own record, and pages under the same rules as the company
        // loader.
        if (!fromPin) {
            ParseQuery<Person> directReportersQuery = manager.<Person>getRelation("managedMembers").getQuery();
            directReportersQuery.whereDoesNotExist("archivedAt");
            directReportersQuery.whereEqualTo("archivedAt", null);

            CachedParseQuery<Person> pinnedManager = new CachedParseQuery<>(Person.class, fromProductionServer, context);
            pinnedManager.whereEqualTo("objectId", manager.getObjectId());

            List<ParseQuery<Person>> queries = new ArrayList<>();
            queries.add(directReportersQuery);
            queries.add(pinnedManager);

            CachedParseQuery<Person> pinnedQuery = new CachedParseQuery<>(Person.class, fromProductionServer, context);
            pinnedQuery.findWithMultipleQueries(manager, queries, "PinPersonListForManager", limitSize, skipSize, false,  (people, e) -> {
                if(people != null && e == null){
                    tempManagerPersonList.addAll(people);
                    skipSize += limitSize;
                    if (people.size() < limitSize) {
                        saveManagerPersonListToCache(callback);
                    }else{
                        findPersonListPageForManager(manager, callback, false, fromProductionServer, context);
                    }
                }else{
                    callback.done(tempManagerPersonList, e);
                }
            });
        }else{
            // The pinned path reads the whole pin at once, ignoring ACLs, with no paging and no
            // pin rewrite, so skipSize and tempManagerPersonList play no part.
            ParseQuery<Person> query = new ParseQuery<>(Person.class);
            query.ignoreACLs();
            query.fromPin("PinPersonListForManager");
            query.findInBackground(callback);
        }
    }

    public void updatePerson(Person person, String firstName, String lastName, String email, String  mobilePhone, SaveCallback saveCallback){
        // An empty string leaves that field unchanged; null arguments are not accepted because
        // isEmpty is called on each.
        if(!firstName.isEmpty()){
            person.put("firstName",firstName);
        }
        if(!lastName.isEmpty()){
            person.put("lastName", lastName);
        }
        if(!email.isEmpty()){
            person.put("email", email);
        }
        if(!mobilePhone.isEmpty()){
            person.put("mobilePhone", mobilePhone);
        }
        person.saveInBackground(saveCallback);
    }

    /**
     * Role changes go through the setTeamMemberRole cloud function rather than a direct save.
     */
    public void updateTeamMemberRole(String teamMemberID, String teamMemberRole, int permissionFlags, Context context, FunctionCallback<Person> callback){
        Map<String, Object> params = new HashMap<>();
        params.put("teamMemberId", teamMemberID);
        params.put("role", teamMemberRole);
        params.put("permissionFlags", permissionFlags);

        parseCloudCallWrapper.callFunctionInBackground("setTeamMemberRole", params, callback, context);
    }


    private void saveManagerPersonListToCache(FindCallback<Person> callback){
        // The old pin is cleared first so people missing from the new result do not linger; the
        // unpin outcome is not inspected, and the callback gets the collected list with any pin
        // error.
        ParseObject.unpinAllInBackground("PinPersonListForManager", e -> ParseObject.pinAllInBackground("PinPersonListForManager", tempManagerPersonList, e1 -> callback.done(tempManagerPersonList, e1)));
    }

    private void savePersonListToCache(FindCallback<Person> callback) {
        ParseObject.unpinAllInBackground("PersonArrayPinName", e -> ParseObject.pinAllInBackground("PersonArrayPinName", tempPersonList, e1 -> callback.done(tempPersonList, e1)));
    }

}
