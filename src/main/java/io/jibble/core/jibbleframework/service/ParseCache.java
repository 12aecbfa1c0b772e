/*
 * Refreshes the Parse data cached for the signed-in user's companies and answers whether that
 * cache is current and whether offline mode applies. cacheAllParseObjects starts eight fetches
 * through the service fields. Each fetch enters one shared DispatchGroup before its background
 * call and leaves it exactly once from its callback, so the group's notify block runs only after
 * all of them finish. Failures are not passed back to the caller; they only set the static
 * parseException flag. reset and currentPinName work from the pin names and the current user
 * alone, without the services.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import io.jibble.core.jibbleframework.domain.Activity;
import io.jibble.core.jibbleframework.domain.Client;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.GeoFencesArray;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.generic.SingleResultCallback;
import io.jibble.core.jibbleframework.helpers.DateTimeHelper;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParseCache {

    /**
     * The constructor creates a new instance of each service. The fields are public, so they can
     * be replaced after construction, and every method here reads them at call time.
     */
    public UserDefaults userDefaults;
    public CompanyService companyService;
    public PowerUpService powerUpService;
    public UserService userService;
    public PersonService personService;
    public TimeEntryService timeEntryService;
    public ClientService clientService;
    public ActivityService activityService;
    public ConnectionService connectionService;
    public OfflineService offlineService;

    //parse can sometimes give an exception while caching;
    //this records whether any parse exception happened while
    //caching.
    public static boolean parseException;
    private static boolean passcodeEnabled;

    /**
     * Labels for groups of objects pinned in the Parse local datastore. Within this class, only
     * PinPersonListLastTimeEntries is pinned (by cacheManagerPersonsLastTimeEntries), while reset
     * unpins every name declared here.
     */
    public static final String PinPersonList = "PersonArrayPinName";
    public static final String PinPowerUpList = "PowerUpArrayPinName";
    public static final String PinPersonForUser = "PinPersonForUser";
    public static final String PinOwnerOfCompanyList = "PinOwnerOfCompanyList";
    public static final String PinManagerOfCompanyList = "PinManagerOfCompanyList";
    public static final String PinAdminOfCompanyList = "PinAdminOfCompanyList";
    public static final String PinMemberOfCompanyList = "PinMemberOfCompanyList";
    public static final String PinClientOfCompanyList = "PinClientOfCompanyList";
    public static final String PinActivityOfCompanyList = "PinActivityOfCompanyList";
    public static final String PinTimeEntryOfCompanyList = "PinTimeEntryOfCompanyList";
    public static final String PinTimeEntryOfMeList = "PinTimeEntryOfMeList";
    public static final String PinTimeEntryOfPersonList = "PinTimeEntryOfPersonList";
    public static final String PinTimeEntryOfCompanyNotRelatedToPersonList = "PinTimeEntryOfCompanyNotRelatedToPersonList";
    public static final String PinPersonClientMappingList = "PinPersonClientMappingList";
    public static final String PinPersonActivityMappingList = "PinPersonActivityMappingList";
    public static final String PinUploadLog = "PinUploadLog";
    public static final String PinPersonListForManager = "PinPersonListForManager";
    public static final String PinPersonListLastTimeEntries = "PinPersonListLastTimeEntries";

    private static final String TAG = "ParseCache";

    public ParseCache() {
        userDefaults = new UserDefaults();
        companyService = new CompanyService();
        powerUpService = new PowerUpService();
        userService = new UserService();
        personService = new PersonService();
        timeEntryService = new TimeEntryService();
        clientService = new ClientService();
        activityService = new ActivityService();
        connectionService = new ConnectionService();
        offlineService = new OfflineService();
    }

    /**
     * All eight starters are called back to back, without waiting for one another. isUpdate and
     * context are forwarded unchanged. startDaysOfCache reaches only the company time-entry fetch;
     * the user's own entries always use 15. The callback receives true even when some fetches set
     * parseException.
     */
    public void cacheAllParseObjects(final DispatchGroup dispatchGroup, int startDaysOfCache, boolean isUpdate, final Context context, final SingleResultCallback<Boolean> callback) {
        cachePersonList(dispatchGroup, isUpdate, context);
        cachePowerUpList(dispatchGroup, isUpdate, context);
        cacheActivityList(dispatchGroup, isUpdate, context);
        cacheClientList(dispatchGroup, isUpdate, context);
        cacheCompanyList(dispatchGroup, isUpdate, context);
        cachePersonForUser(dispatchGroup, isUpdate, context);
        cacheTimeEntryOfCompanyList(dispatchGroup, startDaysOfCache, isUpdate, context);
        cacheCompanyGeoFencesRelations(dispatchGroup);

        // Each starter calls enter synchronously before it returns, so the group count already
        // includes all eight fetches when this block is registered. The block stores the
        // last-cached date that dataCachedToday reads.
        dispatchGroup.notify(new DispatchGroup.ExecutionBlock() {
            @Override
            public void execute() {
                userDefaults.setLastCachedDate(context);

                callback.done(true);
            }
        });
    }

    /**
     * When the company array is null or empty, this returns without ever invoking the callback.
     * Otherwise the whole job, including calling back, is handed to OfflineService.
     */
    public void cacheAllWithGroup(Context context, final SingleResultCallback<Boolean> callback) {
        List<Company> companyList = companyService.getCurrentCompanyArray();
        if(companyList == null || companyList.isEmpty()) {
            return;
        }

        offlineService.fetchMultipleCompanyOfflineDataWithGroup(companyList, context, callback);
    }
    private void cachePersonList(final DispatchGroup dispatchGroup, final boolean isUpdate, final Context context) {
        final List<Company> company = companyService.getCurrentCompanyArray();
        final User user = userService.getCurrentUser();

        // Entered once here for both branches. Whichever loader runs is responsible for the single
        // matching leave.
        dispatchGroup.enter();

        if (user.isManager()) {
            loadPersonListOfManager(dispatchGroup, user, isUpdate, context);
        } else {
            loadPersonListForCompany(dispatchGroup, company, isUpdate, context);
        }
    }

    private void loadPersonListForCompany(final DispatchGroup dispatchGroup, List<Company> company, boolean isUpdate, final Context context) {
        personService.findPersonListForCompany(company, new FindCallback<Person>() {
            @Override
            public void done(List<Person> objects, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        }, false, isUpdate, context);
    }

    /**
     * Chains two lookups: first the user's own Person, then the persons visible to that manager.
     * If the first lookup fails, the group is left at once and the second lookup never starts. The
     * last-time-entry pinning runs before the second lookup's error check.
     */
    private void loadPersonListOfManager(final DispatchGroup dispatchGroup, final User user, final boolean isUpdate, final Context context) {
        personService.findPerson(user, companyService.getCurrentCompanyArray(), new SingleResultErrorCallback<Person>() {
            @Override
            public void done(Person object, ParseException e) {
                if (e != null) {
                    parseException = true;
                    dispatchGroup.leave();
                    return;
                }

                personService.findPersonListForManager(object, new FindCallback<Person>() {
                    @Override
                    public void done(List<Person> objects, ParseException e) {
                        cacheManagerPersonsLastTimeEntries(objects);

                        if (e != null) {
                            parseException = true;
                        }

                        dispatchGroup.leave();
                    }
                }, false, isUpdate, context);
            }
        }, false, isUpdate, context);
    }

    /**
     * Keeps only last time entries that exist and contain a "date" key. For example, with three
     * persons where one has no last entry and one has an entry without "date", one entry is
     * pinned. If nothing qualifies, the method returns and leaves any earlier pin in place. This
     * work is not tracked by the DispatchGroup, so notify can fire before pinning finishes.
     */
    private void cacheManagerPersonsLastTimeEntries(List<Person> persons) {
        final List<ParseObject> timeentries = new ArrayList<>();
        for (Person p : persons) {
            if (p.getLastTimeEntry() != null && p.getLastTimeEntry().has("date")) {
                timeentries.add(p.getLastTimeEntry());
            }
        }

        if (timeentries.isEmpty()) {
            return;
        }

        // The new pin is made inside the unpin callback, so the old set is cleared before the new
        // one is stored. If the two ran side by side, the unpin could remove freshly pinned
        // entries. Pinning proceeds even when the unpin reports an error.
        ParseObject.unpinAllInBackground(PinPersonListLastTimeEntries, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                ParseObject.pinAllInBackground(PinPersonListLastTimeEntries, timeentries);
            }
        });
    }

    /**
     * The same pattern is used by the activity, client, company, geofence and time-entry starters:
     * enter before the service call, record any exception in parseException, then leave. The
     * fetched objects are ignored here.
     */
    private void cachePowerUpList(final DispatchGroup dispatchGroup, boolean isUpdate, final Context context) {

        List<Company> companiesArray = companyService.getCurrentCompanyArray();
        dispatchGroup.enter();
        powerUpService.findPowerUps(companiesArray, new FindCallback<PowerUp>() {
            @Override
            public void done(List<PowerUp> objects, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        }, false, isUpdate, context);
    }

    private void cacheActivityList(final DispatchGroup dispatchGroup, boolean isUpdate, final Context context) {
        List<Company> companiesArray = companyService.getCurrentCompanyArray();
        dispatchGroup.enter();
        activityService.getActivityList(companiesArray, new FindCallback<Activity>() {
            @Override
            public void done(List<Activity> objects, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        }, false, isUpdate, context);
    }

    private void cacheClientList(final DispatchGroup dispatchGroup, boolean isUpdate, Context context) {
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        dispatchGroup.enter();
        clientService.getClientList(companyArray, new FindCallback<Client>() {
            @Override
            public void done(List<Client> objects, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        }, false, isUpdate, context);
    }

    private void cacheCompanyList(final DispatchGroup dispatchGroup, boolean isUpdate, final Context context) {
        dispatchGroup.enter();
        // The only starter that takes no company array. The four role lists passed to the callback
        // are not used.
        companyService.companyList(new CompanyListCallback() {
            @Override
            public void done(ArrayList<Company> ownerOfCompanies, ArrayList<Company> managerOfCompanies, ArrayList<Company> adminOfCompanies, ArrayList<Company> memberOfCompanies, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        }, false, isUpdate, context);
    }

    private void cacheCompanyGeoFencesRelations(final DispatchGroup dispatchGroup) {
        List<Company> companyArray = companyService.getCurrentCompanyArray();

        dispatchGroup.enter();
        // Unlike the other starters, this call passes neither isUpdate nor context.
        companyService.geoFencesListForCompanyArray(companyArray, false, new SingleResultErrorCallback<GeoFencesArray>() {
            @Override
            public void done(GeoFencesArray object, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        });
    }

    private void cacheTimeEntryOfCompanyList(final DispatchGroup dispatchGroup, int startDaysOfCache, boolean isUpdate, final Context context) {
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        dispatchGroup.enter();
        // The fetched list is discarded; this call exists only for the service-side work.
        timeEntryService.findTimeEntryListForCompanyArray(companyArray, 0, startDaysOfCache, new FindCallback<TimeEntry>() {
            @Override
            public void done(List<TimeEntry> objects, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        }, false, isUpdate, context);
    }

    /**
     * Enters once. On error, the group is left here. On success, responsibility for leaving passes
     * to cacheTimeEntryOfMeList, which always receives 15 as startDaysOfCache.
     */
    private void cachePersonForUser(final DispatchGroup dispatchGroup, final boolean isUpdate, final Context context) {
        User user = userService.getCurrentUser();
        List<Company> companyArray = companyService.getCurrentCompanyArray();

        dispatchGroup.enter();
        personService.findPerson(user, companyArray, new SingleResultErrorCallback<Person>() {
            @Override
            public void done(Person object, ParseException e) {
                if (e != null) {
                    parseException = true;
                    dispatchGroup.leave();
                    return;
                }

                //the group is left by the inner callback of cacheTimeEntryOfMeList.
                cacheTimeEntryOfMeList(dispatchGroup, object, 15, isUpdate, context);
            }
        }, false, isUpdate, context);
    }

    /**
     * Does not enter the group itself. It depends on cachePersonForUser having entered already,
     * and its callback provides that entry's leave.
     */
    private void cacheTimeEntryOfMeList(final DispatchGroup dispatchGroup, Person person, int startDaysOfCache, boolean isUpdate, final Context context) {
        timeEntryService.timeEntryListForMe(person, 0, startDaysOfCache, new FindCallback<TimeEntry>() {
            @Override
            public void done(List<TimeEntry> objects, ParseException e) {
                if (e != null) {
                    parseException = true;
                }

                dispatchGroup.leave();
            }
        }, false, isUpdate, context);
    }

    /**
     * Returns false when no date was ever stored. Otherwise it returns true only if
     * DateTimeHelper.dayDifference reports 0 between the stored date and now. That date is written
     * by the notify block in cacheAllParseObjects.
     */
    public boolean dataCachedToday(Context context) {
        Date lastDate = userDefaults.getLastCachedDate(context);
        if (lastDate == null) {
            return false;
        }

        long days = DateTimeHelper.dayDifference(lastDate, new Date());
        return days == 0;
    }

    /**
     * The checks run in order and stop at the first false. For example, with one company, offline
     * enabled in UserDefaults and no internet connection, the result is true. The same setup with
     * a connection gives false, and an empty company array gives false without reading the
     * settings.
     */
    public boolean getOfflineModeEnabled(Context context) {
        List<Company> companyArray = companyService.getCurrentCompanyArray();
        if (companyArray == null || companyArray.size() == 0) {
            return false;
        }

        if (!userDefaults.getOfflineEnabled(context)) {
            return false;
        }

        return !connectionService.hasInternetConnection(context);
    }

    /**
     * Each unpinAll call blocks. A ParseException from any one of them stops the sequence, so the
     * pins listed after it stay in place.
     */
    public void reset() throws ParseException {
        ParseObject.unpinAll(PinPersonList);
        ParseObject.unpinAll(PinPowerUpList);
        ParseObject.unpinAll(PinPersonForUser);
        ParseObject.unpinAll(PinOwnerOfCompanyList);
        ParseObject.unpinAll(PinManagerOfCompanyList);
        ParseObject.unpinAll(PinAdminOfCompanyList);
        ParseObject.unpinAll(PinMemberOfCompanyList);
        ParseObject.unpinAll(PinClientOfCompanyList);
        ParseObject.unpinAll(PinActivityOfCompanyList);
        ParseObject.unpinAll(PinTimeEntryOfCompanyList);
        ParseObject.unpinAll(PinTimeEntryOfMeList);
        ParseObject.unpinAll(PinTimeEntryOfPersonList);
        ParseObject.unpinAll(PinTimeEntryOfCompanyNotRelatedToPersonList);
        ParseObject.unpinAll(PinPersonClientMappingList);
        ParseObject.unpinAll(PinPersonActivityMappingList);
        ParseObject.unpinAll(PinUploadLog);
        ParseObject.unpinAll(PinPersonListForManager);
        ParseObject.unpinAll(PinPersonListLastTimeEntries);
    }

    /**
     * Returns an empty string when no user is signed in; otherwise it returns the current user's
     * objectId.
     */
    public static String currentPinName() {
        if (User.getCurrentUser() == null) {
            return "";
        } else {
            return User.getCurrentUser().getObjectId();
        }
    }
}
