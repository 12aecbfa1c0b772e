/*
 * Loads the companies the current user is tied to, grouped into owner, admin, member and manager
 * lists, and each company's geofences, either through cloud functions and relation queries or from
 * the local Parse datastore. Remote company lists are pinned under one label per role, and cache
 * reads query those same labels. Parallel lookups are joined with a DispatchGroup: each request
 * enters the group and leaves after its callback has stored its result, and the notify block then
 * hands the collected lists and the first recorded error to the caller. Creating a company also
 * replaces the static current-company list.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.GeoFence;
import io.jibble.core.jibbleframework.domain.GeoFencesArray;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyService {

    /**
     * Both helpers are created once per service instance and shared by every call on it.
     */
    private ParseCloudCallWrapper parseCloudCallWrapper;
    private ParseRelationsService parseRelationsService;
    private String TAG = this.getClass().getSimpleName();

    // Constructor
    public CompanyService() {

        parseCloudCallWrapper = new ParseCloudCallWrapper();
        parseRelationsService = new ParseRelationsService();

    }

    // Public API

    public void companyList(final CompanyListCallback callback, boolean returnCache, boolean forceRefresh, Context context) {
        // Three modes: returnCache false reads only from the cloud function; returnCache true with
        // forceRefresh fetches remotely, pins the result, then reads back from the cache;
        // returnCache true without forceRefresh reads only the cache. For example (true, false)
        // goes straight to companyListFromCache with forceRefresh false.
        if (!returnCache) {
            companyListFromRemote(callback, context);

        } else {
            if (forceRefresh) {
                companyListFromRemoteThenCacheWithBlock(callback, forceRefresh, context);
            } else {
                companyListFromCache(callback, forceRefresh, context);
            }
        }
    }

    /**
     * Starts one lookup per company in parallel and gathers the results in a map keyed by company
     * objectId. A company whose lookup failed has no entry in the map, and the caller still gets
     * the partial map together with the first error.
     */
    public void geoFencesListForCompanyArray(List<Company> companies, boolean returnCache, final SingleResultErrorCallback<GeoFencesArray> callback) {
        final GeoFencesArray geoFencesArray = new GeoFencesArray();
        final List<ParseException> errorsArray = new ArrayList<>();

        DispatchGroup dispatchGroup = new DispatchGroup();
        for (final Company company : companies) {
            dispatchGroup.enter();
            geoFencesListForCompany(company, returnCache, new FindCallback<GeoFence>() {
                @Override
                public void done(List<GeoFence> geoFences, ParseException error) {
                    if (error != null) {
                        errorsArray.add(error);
                    } else {
                        geoFencesArray.getGeoFencesMap().put(company.getObjectId(), geoFences);
                    }
                    // Called on both the error and the success path so that each enter() above is
                    // matched.
                    dispatchGroup.leave();
                }
            });
        }

        dispatchGroup.notify(new DispatchGroup.ExecutionBlock() {
            @Override
            public void execute() {
                // Only the first error recorded is reported; any later ones are dropped.
                if (errorsArray.size() > 0) {
                    callback.done(geoFencesArray, errorsArray.get(0));
                } else {
                    callback.done(geoFencesArray, null);
                }
            }
        });
    }

    public void createCompany(String name, String clientBillingCurrency, String phone, final int staffNumber, final int industry, final boolean enableWeeklyAlerts, final List<String> usages, final List<String> devices, final List<String> enablePowerups, final SingleResultErrorCallback<Company> callback, Context context) {

        // Double-brace initialisation builds an anonymous HashMap subclass that captures the
        // parameters. The powerups list is sent under the key "enablePowerUps", spelled
        // differently from the parameter.
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("name", name);
            put("clientBillingCurrency", clientBillingCurrency);
            put("phone", phone);
            put("staffNumber", staffNumber);
            put("industry", industry);
            put("usages", usages);
            put("devices", devices);
            put("enableWeeklyAlerts", enableWeeklyAlerts);
            put("enablePowerUps", enablePowerups);
        }};

        parseCloudCallWrapper.callFunctionInBackground("createCompany", params, new FunctionCallback<Company>() {
            @Override
            public void done(Company company, ParseException error) {

                // On success, the current-company list is replaced by a one-element list holding
                // the new company before the callback runs. This happens even when callback is
                // null.
                if (company != null) {
                    List<Company> companies = new ArrayList<>();
                    companies.add(company);
                    setCurrentCompanyArray(companies);
                }

                if (callback != null) {
                    callback.done(company, error);
                }
            }
        }, context);
    }

    public List<Company> getCurrentCompanyArray() {
        return Company.getCurrentCompanyArray();
    }

    public void setCurrentCompanyArray(List<Company> array) {
        Company.setCurrentCompanyArray(array);
    }

    // Private API

    private void cacheGeoFences(Company team, FindCallback<GeoFence> callback, List<GeoFence> results) {
        // Geofences with a non-null archivedAt are dropped. The filtered list is both what gets
        // cached and what the callback receives.
        final List<GeoFence> unarchivedResults = new ArrayList<>();
        for (GeoFence geoFence : results) {
            if (geoFence.getArchivedAt() == null) {
                unarchivedResults.add(geoFence);
            }
        }

        // The cache is keyed by the team's class name, objectId and relation name. These are the
        // same three parts that geoFencesListForCompany joins with dots when it reads the cache
        // back.
        parseRelationsService.saveToCache(team.getClassName(), team.getObjectId(), team.getRelationsName(), unarchivedResults, new SaveCallback() {
            @Override
            public void done(ParseException error) {
                callback.done(unarchivedResults, error);
            }
        });
    }

    /**
     * Runs the four role queries against the pinned labels in parallel, each filling its own list.
     * The callback fires once all four have left the group. A failed query leaves its list empty
     * or partly filled, and only the first recorded error is passed on.
     */
    private void companyListFromCache(final CompanyListCallback callback, boolean forceRefresh, Context context) {
        DispatchGroup dispatchGroup = new DispatchGroup();

        final ArrayList<Company> ownerCompanies = new ArrayList<>();
        final ArrayList<Company> adminCompanies = new ArrayList<>();
        final ArrayList<Company> memberCompanies = new ArrayList<>();
        final ArrayList<Company> managerCompanies = new ArrayList<>();
        final List<ParseException> errorsArray = new ArrayList<>();

        loadOwnerCompanyList(dispatchGroup, new FindCallback<Company>() {
            @Override
            public void done(List<Company> companies, ParseException error) {
                if (error != null) {
                    errorsArray.add(error);
                }
                if (companies != null) {
                    ownerCompanies.addAll(companies);
                }
            }
        }, forceRefresh, context);

        loadAdminCompanyList(dispatchGroup, new FindCallback<Company>() {
            @Override
            public void done(List<Company> companies, ParseException error) {
                if (error != null) {
                    errorsArray.add(error);
                }
                if (companies != null) {
                    adminCompanies.addAll(companies);
                }
            }
        }, forceRefresh, context);

        loadMemberCompanyList(dispatchGroup, new FindCallback<Company>() {
            @Override
            public void done(List<Company> companies, ParseException error) {
                if (error != null) {
                    errorsArray.add(error);
                }
                if (companies != null) {
                    memberCompanies.addAll(companies);
                }
            }
        }, forceRefresh, context);

        loadManagerCompanyList(dispatchGroup, new FindCallback<Company>() {
            @Override
            public void done(List<Company> companies, ParseException error) {
                if (error != null) {
                    errorsArray.add(error);
                }
                if (companies != null) {
                    managerCompanies.addAll(companies);
                }
            }
        }, forceRefresh, context);


        dispatchGroup.notify(new DispatchGroup.ExecutionBlock() {
            @Override
            public void execute() {
                ParseException error;
                if (errorsArray.size() > 0) {
                    error = errorsArray.get(0);
                } else {
                    error = null;
                }
                // A null callback is allowed here; the lists are still loaded but nothing is
                // reported.
                if (callback != null) {
                    callback.done(ownerCompanies, adminCompanies, memberCompanies, managerCompanies, error);
                }
            }
        });

    }

    private void companyListFromRemote(final CompanyListCallback callback, Context context) {
        // The cloud function's result map is read under the keys team_owner, team_admin,
        // team_member and team_manager. Each key must hold a list of Company objects for the casts
        // below.
        parseCloudCallWrapper.callFunctionInBackground("fetchRelatedCompanies", new HashMap<String, Object>(), new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap results, ParseException error) {

                if (error == null && results != null) {
                    try {
                        // Unpinning before pinning replaces the previous set for this role, so
                        // companies no longer returned drop out of the cache. Each role has its
                        // own try block, so one failing pin does not stop the others. The reported
                        // error is then the last exception caught.
                        ParseObject.unpinAll("PinOwnerOfCompanyList");
                        ParseObject.pinAll("PinOwnerOfCompanyList", ((List<Company>) results.get("team_owner")));
                    } catch (ParseException e) {
                        error = e;
                    }

                    try {
                        ParseObject.unpinAll("PinAdminOfCompanyList");
                        ParseObject.pinAll("PinAdminOfCompanyList", ((List<Company>) results.get("team_admin")));
                    } catch (ParseException e) {
                        error = e;
                    }

                    try {
                        ParseObject.unpinAll("PinMemberOfCompanyList");
                        ParseObject.pinAll("PinMemberOfCompanyList", ((List<Company>) results.get("team_member")));
                    } catch (ParseException e) {
                        error = e;
                    }

                    try {
                        ParseObject.unpinAll("PinManagerOfCompanyList");
                        ParseObject.pinAll("PinManagerOfCompanyList", ((List<Company>) results.get("team_manager")));
                    } catch (ParseException e) {
                        error = e;
                    }

                    // The caller receives the same lists that were just pinned, together with any
                    // pin error.
                    callback.done(((ArrayList<Company>) results.get("team_owner")), ((ArrayList<Company>) results.get("team_admin")), ((ArrayList<Company>) results.get("team_member")), ((ArrayList<Company>) results.get("team_manager")), error);

                } else {
                    // On a cloud error or a null result map, the callback gets four empty lists.
                    // The error is null in the case where only the map was missing.
                    callback.done(new ArrayList<Company>(), new ArrayList<Company>(), new ArrayList<Company>(), new ArrayList<Company>(), error);
                }
            }
        }, context);
    }

    private void geoFencesListForCompany(Company team, boolean returnCache, FindCallback<GeoFence> callback) {
        if (returnCache) {
            // For example, class "Company", objectId "abc" and relation name "geoFences" give the
            // prefix "Company.abc.geoFences".
            String cacheCachePrefix = team.getClassName() + "." + team.getObjectId() + "." + team.getRelationsName();
            parseRelationsService.loadFromCache(cacheCachePrefix, "GeoFence", new FindCallback<ParseObject>() {
                public void done(List<ParseObject> results, ParseException error) {
                    List<GeoFence> typedResults = new ArrayList<>();
                    // Cached entries come back as plain ParseObjects and are cast one by one to
                    // GeoFence.
                    for (ParseObject result : results) {
                        typedResults.add(((GeoFence) result));
                    }
                    callback.done(typedResults, error);
                }
            });

        } else {
            team.getGeoFencesRelations().getQuery().findInBackground(new FindCallback<GeoFence>() {
                @Override
                public void done(List<GeoFence> results, ParseException error) {
                    // Only a successful, non-empty result is filtered and cached. An empty or
                    // failed result is passed straight through, so it leaves the existing cache
                    // for this company unchanged.
                    if (error == null && !results.isEmpty()) {
                        cacheGeoFences(team, callback, results);
                    } else {
                        callback.done(results, error);
                    }
                }
            });
        }
    }

    /**
     * Enters the group before starting the query and leaves only after the caller's callback has
     * run. This guarantees the list has been filled before the notify block reads it.
     */
    private void loadAdminCompanyList(DispatchGroup dispatchGroup, final FindCallback<Company> callback, boolean forceRefresh, Context context) {
        dispatchGroup.enter();

        CachedParseQuery query = new CachedParseQuery<>(Company.class, forceRefresh, context);

        query.findInBackground("PinAdminOfCompanyList", true, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The double cast through List<?> is an unchecked conversion; it relies on the
                // query returning only Company objects.
                callback.done((List<Company>) (List<?>) objects, e);

                dispatchGroup.leave();
            }
        });

    }

    private void loadManagerCompanyList(DispatchGroup dispatchGroup, final FindCallback<Company> callback, boolean forceRefresh, Context context) {
        dispatchGroup.enter();

        CachedParseQuery query = new CachedParseQuery<>(Company.class, forceRefresh, context);


        // Reads the label that companyListFromRemote pins manager companies under.
        query.findInBackground("PinManagerOfCompanyList", true, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                callback.done((List<Company>) (List<?>) objects, e);

                dispatchGroup.leave();
            }
        });

    }

    private void loadMemberCompanyList(DispatchGroup dispatchGroup, final FindCallback<Company> callback, boolean forceRefresh, Context context) {
        dispatchGroup.enter();

        CachedParseQuery query = new CachedParseQuery<>(Company.class, forceRefresh, context);

        // Reads the label that companyListFromRemote pins member companies under.
        query.findInBackground("PinMemberOfCompanyList", true, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                callback.done((List<Company>) (List<?>) objects, e);

                dispatchGroup.leave();
            }
        });

    }

    private void loadOwnerCompanyList(DispatchGroup dispatchGroup, final FindCallback<Company> callback, boolean forceRefresh, Context context) {

        dispatchGroup.enter();

        CachedParseQuery query = new CachedParseQuery<>(Company.class, forceRefresh, context);

        // Reads the label that companyListFromRemote pins owner companies under.
        query.findInBackground("PinOwnerOfCompanyList", true, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                callback.done((List<Company>) (List<?>) objects, e);

                dispatchGroup.leave();
            }
        });
    }

    /**
     * The remote result and any remote error are discarded. Once the fetch finishes, successfully
     * or not, the lists are reloaded from the cache, so the caller sees only cached data and cache
     * errors.
     */
    private void companyListFromRemoteThenCacheWithBlock(final CompanyListCallback callback, final boolean forceRefresh, final Context context) {
        companyListFromRemote(new CompanyListCallback() {
            @Override
            public void done(ArrayList<Company> ownerCompanies, ArrayList<Company> adminCompanies, ArrayList<Company> memberCompanies, ArrayList<Company> managerCompanies, ParseException error) {
                companyListFromCache(callback, forceRefresh, context);
            }
        }, context);
    }
}
