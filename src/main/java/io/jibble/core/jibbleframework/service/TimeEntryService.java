/*
 * Builds Parse queries for time entries and wraps saving, pinning, soft-deleting and image upload.
 * Most reads use CachedParseQuery with a local-store flag, and the paged or cached ones also pass
 * one of the cache key constants. The unsaved-entry queries read the pin named by
 * ParseCache.currentPinName() and select entries without createdAt, meaning entries not yet stored
 * on the server. Queries for a person's entries filter out those hidden through deleteTimeEntry
 * and usually include activity, client, creator and person. saveTimeEntry reports to
 * CrashAnalyticsService and, for two error codes, posts a session notification instead of calling
 * back.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.helpers.DateTimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeEntryService {
    /**
     * Row cap shared by the person subquery and the two local-cache reads.
     */
    private static final int TIME_ENTRY_LIMIT = 1000;
    /**
     * Cache keys that keep the personal list, the company list and the last-entries cache apart
     * inside CachedParseQuery.
     */
    private static final String TIME_ENTRY_CACHE_ME_LIST = "PinTimeEntryOfMeList";
    private static final String TIME_ENTRY_CACHE_COMPANY_LIST = "PinTimeEntryOfCompanyList";
    private static final String TIME_ENTRY_CACHE_PERSON_LIST_LAST = "PinPersonListLastTimeEntries";


    private NotificationService notificationService;
    private UserDefaults userDefaults;
    private DateTimeHelper dateTimeHelper;
    private ParseCloudCallWrapper parseCloudCallWrapper;

    public TimeEntryService() {
        this.notificationService = new NotificationService();
        this.userDefaults = new UserDefaults();
        this.dateTimeHelper = new DateTimeHelper();
        this.parseCloudCallWrapper = new ParseCloudCallWrapper();
    }

    /**
     * Merges new entries into a copy of the existing list, skipping any whose objectId is already
     * present, and sorts the result newest first. The check also runs against entries added
     * earlier in this loop, so duplicates inside timeEntries collapse too. Entries with a null
     * objectId never match and are always added. For example, existing [A id1] plus new [B id1, C
     * id2] gives A and C. A null timeEntries returns null, while a null timeEntryList is treated
     * as empty.
     */
    public ArrayList<TimeEntry> addTimeEntriesAvoidDuplicated(List<TimeEntry> timeEntries,
                                                              List<TimeEntry> timeEntryList) {
        if (timeEntries == null) {
            return null;
        }
        ArrayList<TimeEntry> fullTimeEntryList = new ArrayList<>();
        if (timeEntryList != null) {
            fullTimeEntryList.addAll(timeEntryList);
        }

        Iterator<TimeEntry> iterator = timeEntries.iterator();
        while (iterator.hasNext()) {
            TimeEntry timeEntry = (TimeEntry) iterator.next();
            if (!timeEntryArrayHasObjectId(timeEntry.getObjectId(), fullTimeEntryList)) {
                fullTimeEntryList.add(timeEntry);
            }
        }

        Collections.sort(fullTimeEntryList, new Comparator<TimeEntry>() {
            @Override
            public int compare(TimeEntry q1, TimeEntry q2) {
                // A pair where either date is null compares as equal, so such entries are not
                // ordered by date.
                if (q1.getDate() != null && q2.getDate() != null) {
                    return q2.getDate().compareTo(q1.getDate());
                }
                return 0;
            }
        });

        return fullTimeEntryList;
    }

    /**
     * Soft delete: setting hiddenAt and saving is what makes the hiddenAt filters in the other
     * queries skip this entry.
     */
    public void deleteTimeEntry(TimeEntry timeEntry, SaveCallback saveCallback) {
        timeEntry.setHiddenAt(new Date());
        updateTimeEntry(timeEntry, saveCallback);
    }

    public void findLastTimeEntry(Person person, boolean useLastWorkingContext, Context context, FindCallback<TimeEntry> callback) {
        CachedParseQuery<TimeEntry> timeEntryParseQuery = new CachedParseQuery<>(TimeEntry.class, useLastWorkingContext, context);
        timeEntryParseQuery.whereDoesNotExist("hiddenAt");
        timeEntryParseQuery.whereEqualTo("hiddenAt", null);
        timeEntryParseQuery.whereEqualTo("person", person);
        timeEntryParseQuery.orderByDescending("date");
        timeEntryParseQuery.include("activity");
        timeEntryParseQuery.include("client");
        timeEntryParseQuery.include("creator");
        timeEntryParseQuery.include("person");
        // A limit of 1 combined with descending date yields at most the person's single most
        // recent visible entry.
        timeEntryParseQuery.setLimit(1);
        timeEntryParseQuery.findInBackground(callback);
    }

    /**
     * Pages over visible entries of all non-archived persons in the given companies. The skip is
     * page * limit, so page 0 starts at the first row and page 2 with limit 20 skips 40. The query
     * is also returned to the caller.
     */
    public CachedParseQuery<TimeEntry> findTimeEntryListForCompanyArray(List<Company> companyArray, Integer page, Integer limit, FindCallback<TimeEntry> callback,
                                                                        boolean networkPolicy, boolean ifUseLoacalStore, Context context) {
        CachedParseQuery<Person> personQuery = createPersonQuery(companyArray, ifUseLoacalStore, context);

        CachedParseQuery<TimeEntry> timeEntryQuery = new CachedParseQuery<>(TimeEntry.class, ifUseLoacalStore, context);
        // The person constraint is a nested query taken from the cached person query, so only
        // entries of persons matched by createPersonQuery qualify.
        timeEntryQuery.whereMatchesQuery("person", personQuery.queryFromCachedQuery(TIME_ENTRY_CACHE_COMPANY_LIST, networkPolicy));
        timeEntryQuery.whereContainedIn("company", companyArray);
        timeEntryQuery.whereDoesNotExist("hiddenAt");
        timeEntryQuery.whereEqualTo("hiddenAt", null);
        timeEntryQuery.include("activity");
        timeEntryQuery.include("client");
        timeEntryQuery.include("creator");
        timeEntryQuery.include("person");
        timeEntryQuery.orderByDescending("date");
        timeEntryQuery.setLimit(limit);
        timeEntryQuery.setSkip(page * limit);
        timeEntryQuery.findObjectsWithPaging(page, TIME_ENTRY_CACHE_COMPANY_LIST, networkPolicy, callback);
        return timeEntryQuery;
    }

    /**
     * Persons of the given companies whose archivedAt is missing or null, capped at
     * TIME_ENTRY_LIMIT rows.
     */
    private CachedParseQuery<Person> createPersonQuery(List<Company> companyArray, boolean ifUseLoacalStore, Context context) {
        CachedParseQuery<Person> personQuery = new CachedParseQuery<>(Person.class, ifUseLoacalStore, context);
        personQuery.whereContainedIn("company", companyArray);
        personQuery.whereKeyDoesNotExistOrNull("archivedAt");
        personQuery.setLimit(TIME_ENTRY_LIMIT);
        return personQuery;
    }

    /**
     * Describes the app and device for attaching to a time entry. For example, versionName "2.5"
     * and versionCode 31 give appVer "2.5.31". "dev" holds Build.MODEL and "devName" holds
     * Build.DEVICE. If the package lookup throws NameNotFoundException, an empty map is returned.
     */
    public HashMap<String, Object> getTimeEntryMeta(Context context, boolean isOffline) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = packageInfo.versionName + "." + Integer.toString(packageInfo.versionCode);
            String deviceName = Build.MODEL;
            String deviceId = Build.DEVICE;
            String systemVersion = Build.VERSION.RELEASE;
            boolean isKioskMode = userDefaults.getKioskDisabled(context);

            final HashMap<String, Object> timeEntryMeta = new HashMap<>();
            timeEntryMeta.put("app", "android");
            timeEntryMeta.put("appVer", appVersion);
            timeEntryMeta.put("dev", deviceName);
            timeEntryMeta.put("devName", deviceId);
            timeEntryMeta.put("os", systemVersion);
            // Stores the negation of the value read from getKioskDisabled.
            timeEntryMeta.put("kiosk", !isKioskMode);
            timeEntryMeta.put("offline", isOffline);
            return timeEntryMeta;
        } catch (PackageManager.NameNotFoundException e) {
            return new HashMap<>();
        }
    }

    /**
     * Blocking read from the local cache stored under the last-entries key, newest first and up to
     * TIME_ENTRY_LIMIT rows. A failure is thrown as ParseException.
     */
    public List<TimeEntry> lastTimeEntriesOfPersonList(boolean ifUseLoacalStore, Context context) throws ParseException {
        CachedParseQuery<TimeEntry> timeEntryParseQuery = new CachedParseQuery<>(TimeEntry.class, ifUseLoacalStore, context);
        timeEntryParseQuery.orderByDescending("date");
        timeEntryParseQuery.include("activity");
        timeEntryParseQuery.include("client");
        timeEntryParseQuery.include("creator");
        timeEntryParseQuery.include("person");
        timeEntryParseQuery.setLimit(TIME_ENTRY_LIMIT);
        return timeEntryParseQuery.queryForLocalCache(TIME_ENTRY_CACHE_PERSON_LIST_LAST).find();
    }

    /**
     * date and timestamp come from the same Date, so timestamp is exactly date in epoch
     * milliseconds. The upload log uses that timestamp to find an entry's records.
     */
    public TimeEntry newInstance(Integer action, Person person) {
        TimeEntry timeEntry = new TimeEntry();

        Date now = new Date();

        timeEntry.setAction(action);
        timeEntry.setDate(now);
        timeEntry.setPerson(person);
        timeEntry.setTimestamp(now.getTime());

        return timeEntry;
    }

    /**
     * Entries pinned locally but never saved to the server, with no createdAt, newest first.
     * Results arrive asynchronously through the callback.
     */
    public void notSavedTimeEntryList(FindCallback<TimeEntry> callback) {
        ParseQuery<TimeEntry> parseQuery = new ParseQuery<>(TimeEntry.class);
        parseQuery.fromPin(ParseCache.currentPinName());
        parseQuery.whereDoesNotExist("createdAt");
        parseQuery.orderByDescending("date");
        parseQuery.include("activity");
        parseQuery.include("client");
        parseQuery.include("creator");
        parseQuery.include("person");
        parseQuery.findInBackground(callback);
    }

    /**
     * Same as notSavedTimeEntryList, but restricted to one person.
     */
    public void notSavedTimeEntryListForPerson(Person person, FindCallback<TimeEntry> callback) {
        ParseQuery<TimeEntry> query = new ParseQuery<>(TimeEntry.class);
        query.fromPin(ParseCache.currentPinName());
        query.whereEqualTo("person", person);
        query.whereDoesNotExist("createdAt");
        query.orderByDescending("date");
        query.include("activity");
        query.include("client");
        query.include("creator");
        query.include("person");
        query.findInBackground(callback);
    }

    /**
     * A null entry returns without calling the callback. Before saving, unsaved local changes on
     * the person's last time entry are discarded with revert; any exception from that is printed
     * and the save goes ahead. On error, codes 1108 and 209 post SessionExpiredNotification and
     * the callback is not called; every other outcome, success included, reaches the callback.
     */
    public void saveTimeEntry(TimeEntry timeEntry, SaveCallback callback, Context context) {
        if (timeEntry == null) {
            return;
        }

        if (timeEntry.getPerson() != null && timeEntry.getPerson().getLastTimeEntry() != null) {
            try {
                timeEntry.getPerson().getLastTimeEntry().revert();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        timeEntry.saveInBackground(e -> {
            if (e != null) {
                CrashAnalyticsService analytics = new CrashAnalyticsService();
                analytics.recordError(e, timeEntry);
                if (e.getCode() == 1108 || e.getCode() == 209) {
                    notificationService.post("SessionExpiredNotification", context);
                } else {
                    callback.done(e);
                }
            } else {
                callback.done(e);
            }
        });
    }

    /**
     * Linear scan. Entries whose objectId is null never match, and a null objectId argument always
     * gives false.
     */
    public boolean timeEntryArrayHasObjectId(String objectId, ArrayList<TimeEntry> timeEntries) {
        Iterator<TimeEntry> iterator = timeEntries.iterator();
        while (iterator.hasNext()) {
            TimeEntry timeEntry = (TimeEntry) iterator.next();
            if (timeEntry.getObjectId() != null && timeEntry.getObjectId().equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Latest visible entry of the person strictly before day; createdAt decides ties on equal
     * dates, newest first.
     */
    public void timeEntryForPersonAtDay(Person person, Date day, FindCallback<TimeEntry> callback, boolean useLocalStore, Context context) {
        CachedParseQuery<TimeEntry> timeEntryParseQuery = new CachedParseQuery<>(TimeEntry.class, useLocalStore, context);
        timeEntryParseQuery.whereDoesNotExist("hiddenAt");
        timeEntryParseQuery.whereEqualTo("hiddenAt", null);
        timeEntryParseQuery.whereEqualTo("person", person);
        timeEntryParseQuery.whereLessThan("date", day);
        timeEntryParseQuery.orderByDescending("date");
        timeEntryParseQuery.addDescendingOrder("createdAt");
        timeEntryParseQuery.include("activity");
        timeEntryParseQuery.include("client");
        timeEntryParseQuery.include("person");
        timeEntryParseQuery.setLimit(1);
        timeEntryParseQuery.findInBackground(callback);
    }

    /**
     * Paged, visible entries of one person under the personal cache key. Skip is page * limit, as
     * in the company query, and the query is returned.
     */
    public ParseQuery timeEntryListForMe(Person person, Integer page, Integer limit, FindCallback<TimeEntry> callback,
                                         boolean networkPolicy, boolean ifUseLoacalStore, Context context) {

        CachedParseQuery<TimeEntry> timeEntryParseQuery = new CachedParseQuery<>(TimeEntry.class, ifUseLoacalStore, context);
        timeEntryParseQuery.whereDoesNotExist("hiddenAt");
        timeEntryParseQuery.whereEqualTo("hiddenAt", null);
        timeEntryParseQuery.whereEqualTo("person", person);
        timeEntryParseQuery.orderByDescending("date");
        timeEntryParseQuery.setLimit(limit);
        timeEntryParseQuery.setSkip(page * limit);
        timeEntryParseQuery.include("activity");
        timeEntryParseQuery.include("client");
        timeEntryParseQuery.include("creator");
        timeEntryParseQuery.include("person");
        timeEntryParseQuery.findObjectsWithPaging(page, TIME_ENTRY_CACHE_ME_LIST, networkPolicy, callback);
        return timeEntryParseQuery;
    }

    /**
     * Entries with date in [day, day + 1 day), oldest first, then by createdAt. There is no
     * hiddenAt filter here, so hidden entries are returned too.
     */
    public void timeEntryListForPersonAtDay(Person person, Date day, FindCallback<TimeEntry> callback, boolean useLocalStore, Context context) {
        CachedParseQuery<TimeEntry> timeEntryParseQuery = new CachedParseQuery<>(TimeEntry.class, useLocalStore, context);
        timeEntryParseQuery.whereEqualTo("person", person);
        timeEntryParseQuery.whereGreaterThanOrEqualTo("date", day);
        timeEntryParseQuery.whereLessThan("date", dateTimeHelper.addDays(day, 1));
        timeEntryParseQuery.orderByAscending("date");
        timeEntryParseQuery.addAscendingOrder("createdAt");
        timeEntryParseQuery.include("activity");
        timeEntryParseQuery.include("client");
        timeEntryParseQuery.include("creator");
        timeEntryParseQuery.include("person");
        timeEntryParseQuery.findInBackground(callback);
    }

    /**
     * Blocking read from the local cache stored under the company-list key, newest first and up to
     * TIME_ENTRY_LIMIT rows.
     */
    public List<TimeEntry> timeEntryListFromCacheForCompanyArray(boolean useLastWorkingContext, Context context) throws ParseException {
        CachedParseQuery<TimeEntry> timeEntryParseQuery = new CachedParseQuery<>(TimeEntry.class, useLastWorkingContext, context);
        timeEntryParseQuery.orderByDescending("date");
        timeEntryParseQuery.include("activity");
        timeEntryParseQuery.include("client");
        timeEntryParseQuery.include("creator");
        timeEntryParseQuery.include("person");
        timeEntryParseQuery.setLimit(TIME_ENTRY_LIMIT);
        return timeEntryParseQuery.queryForLocalCache(TIME_ENTRY_CACHE_COMPANY_LIST).find();
    }

    /**
     * Most recent visible entry of the person whose action equals 1.
     */
    public void timeEntryWithPreviousInActionForPerson(Person person, boolean useLastWorkingContext, Context context, FindCallback<TimeEntry> callback) {
        CachedParseQuery<TimeEntry> timeEntryParseQuery = new CachedParseQuery<>(TimeEntry.class, useLastWorkingContext, context);
        timeEntryParseQuery.whereDoesNotExist("hiddenAt");
        timeEntryParseQuery.whereEqualTo("hiddenAt", null);
        timeEntryParseQuery.whereEqualTo("person", person);
        timeEntryParseQuery.whereEqualTo("action", 1);
        timeEntryParseQuery.orderByDescending("date");
        timeEntryParseQuery.include("activity");
        timeEntryParseQuery.include("client");
        timeEntryParseQuery.include("creator");
        timeEntryParseQuery.include("person");
        timeEntryParseQuery.setLimit(1);
        timeEntryParseQuery.findInBackground(callback);
    }

    /**
     * Removes the entry only from the current pin; a ParseException is printed and not passed on.
     */
    public void unpinTimeEntry(TimeEntry timeEntry) {
        try {
            timeEntry.unpin(ParseCache.currentPinName());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two steps: the bytes are saved as a ParseFile named "selfie.jpg", then the cloud function
     * "uploadTimeEntryImage" is called with timeEntryId and that file. If the file save fails, the
     * cloud function is not called and the callback gets (null, error).
     */
    public void uploadTimeEntryImage(byte[] imageData, String timeEntryClientId,
                                     SingleResultErrorCallback<Object> callback, Context context) {
        final ParseFile file = new ParseFile("selfie.jpg", imageData);

        file.saveInBackground((SaveCallback) e -> {
            if (e != null) {
                callback.done(null, e);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("timeEntryId", timeEntryClientId);
                params.put("file", file);

                parseCloudCallWrapper.callFunctionInBackground("uploadTimeEntryImage", params,
                        (FunctionCallback<Object>) (object, error) -> {
                            // Either branch passes the cloud function's error along; the result is
                            // null when the function returned none.
                            if (object != null) {
                                callback.done(object, error);
                            } else {
                                callback.done(null, error);
                            }
                        }, context);
            }
        });
    }

    /**
     * Looks up a pinned entry with the same person and exact date. The callback gets null when a
     * match has both a date and a person, and the query error when there is one. When no usable
     * match is found, it gets a new ParseException with code 4012.
     */
    @Deprecated
    public void validate(TimeEntry timeEntry, SaveCallback saveCallback) {
        ParseQuery<TimeEntry> parseQuery = new ParseQuery<>(TimeEntry.class);
        parseQuery.whereEqualTo("person", timeEntry.getPerson());
        parseQuery.whereEqualTo("date", timeEntry.getDate());
        parseQuery.fromPin(ParseCache.currentPinName());

        parseQuery.getFirstInBackground((object, error) -> {
            if (error == null && object != null && object.getDate() != null && object.getPerson() != null) {
                saveCallback.done(error);
            } else {
                if (error != null) {
                    CrashAnalyticsService analytics = new CrashAnalyticsService();
                    analytics.recordError(error, object);
                    saveCallback.done(error);
                } else {
                    String message = "Sorry, could not make a record, please try again";
                    saveCallback.done(new ParseException(4012, message));
                }
            }
        });
    }

    /**
     * Blocking form of the asynchronous unsaved-entries query, with the same pin, filter and
     * ordering; a failure is thrown as ParseException.
     */
    public List notSavedTimeEntryList() throws ParseException {
        ParseQuery parseQuery = new ParseQuery(TimeEntry.class);
        parseQuery.fromPin(ParseCache.currentPinName());
        parseQuery.whereDoesNotExist("createdAt");
        parseQuery.orderByDescending("date");
        parseQuery.include("activity");
        parseQuery.include("client");
        parseQuery.include("creator");
        parseQuery.include("person");
        return parseQuery.find();
    }

    /**
     * Pins the entry under the current pin name. A pin error is recorded for analytics, and the
     * callback is always called with the error or null.
     */
    public void pin(TimeEntry timeEntry, SaveCallback callback) {
        timeEntry.pinInBackground(ParseCache.currentPinName(), e -> {
            if (e != null) {
                CrashAnalyticsService analytics = new CrashAnalyticsService();
                analytics.recordError(e, timeEntry);
            }
            callback.done(e);
        });
    }

    /**
     * A plain background save. Unlike saveTimeEntry, it does no revert, no analytics and no
     * handling of session codes.
     */
    public void updateTimeEntry(TimeEntry timeEntry, SaveCallback saveCallback) {
        timeEntry.saveInBackground(saveCallback);
    }
}
