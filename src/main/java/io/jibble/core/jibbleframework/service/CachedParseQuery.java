/*
 * A ParseQuery that chooses for each call whether to read from the server, from the local pin
 * store, or from the server with the pin store as a fallback. Remote results are pinned under a
 * pin name, and the existing pin is usually cleared first so the new set replaces it. Keys
 * registered through whereKeyDoesNotExistOrNull become equal-to-JSONObject.NULL constraints
 * remotely and does-not-exist constraints locally. Error codes 1108 and 209 post SESSION_EXPIRED
 * on the event bus instead of reaching the callback. socketStatus and context are static, so each
 * new instance overwrites them for all instances.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.Person;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class CachedParseQuery<T extends ParseObject> extends ParseQuery {
    public interface SaveInCacheCallback<T extends ParseObject> {
        void done(List<T> objects);
    }
    /**
     * Applied only when queryForRemote or queryForLocalCache builds a copy, never to this query
     * directly.
     */
    private HashSet<String> equalToNullKeySet = new HashSet<>();
    private EventBusService eventBusService = new EventBusService();
    /**
     * Static although set through the constructor: the last instance built decides the value used
     * by every instance and by getCachedQuery.
     */
    private static Context context;
    private static boolean socketStatus;

    public CachedParseQuery(Class aClass, boolean socketStatus, Context context) {
        super(aClass);
        this.socketStatus = socketStatus;
        this.context = context;
    }

    /**
     * On success the cache handler runs before the callback, so pinning has already started when
     * the caller gets the objects. On error nothing is pinned and parseRemoteFetchError decides
     * whether the callback runs.
     */
    private void findObjectsInRemote(FindCallback<T> callback, final SaveInCacheCallback<T> saveInCacheHandler) {
        queryForRemote().findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> objects, ParseException e) {
                if (saveInCacheHandler != null && e == null) {
                    saveInCacheHandler.done(objects);
                }
                if (e != null) {
                    parseRemoteFetchError(callback, e);
                } else if (callback != null) {
                    callback.done(objects, e);
                }
            }
        });
    }

    /**
     * Three cases. If shouldCacheQuery is false, the server is read only, and results are still
     * pinned by the handler. If it is true and the shared socket status is true, the server is
     * read with the pin store as a fallback. Otherwise only the pin store is read.
     */
    private void findObjectsUsingPinName(String pinName, boolean shouldCacheQuery, FindCallback<T> callback, SaveInCacheCallback<T> saveInCacheCallback) {
        boolean connectionStatus = socketStatus;
        if (!shouldCacheQuery) {
            findObjectsInRemote(callback, saveInCacheCallback);
        } else if (connectionStatus) {
            findObjectsInRemoteThenCacheUsingPinName(pinName, callback, saveInCacheCallback);
        } else {
            findObjectsInCache(pinName, callback);
        }
    }

    /**
     * Combines the subqueries with OR and adds the lastTimeEntry includes. It sorts by first then
     * last name, or last then first, as the company's setting says. limit and skip select the
     * page.
     */
    private void orQueryWithSubqueriesFromRemote(Person person, List<ParseQuery<T>> personQueries, int limit, int skip, FindCallback<T> callback, SaveInCacheCallback<T> saveInCacheHandler) {
        ParseQuery<T> mainQuery = ParseQuery.or(personQueries);

        mainQuery.include("lastTimeEntry");
        mainQuery.include("lastTimeEntry.client");
        mainQuery.include("lastTimeEntry.activity");

        if (person.getCompany().getSortByFirstName()) {
            mainQuery.orderByAscending("canonicalFirstName");
            mainQuery.addAscendingOrder("canonicalLastName");
        } else {
            mainQuery.orderByAscending("canonicalLastName");
            mainQuery.addAscendingOrder("canonicalFirstName");
        }

        mainQuery.setLimit(limit);
        mainQuery.setSkip(skip);

        mainQuery.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> people, ParseException e) {
                if (saveInCacheHandler != null && e == null) {
                    saveInCacheHandler.done(people);
                }
                if (e != null) {
                    // Session expiry only posts the event, and the callback is not called.
                    if (e.getCode() == 1108 || e.getCode() == 209) {
                        eventBusService.postNewEvent(EventBusEventType.SESSION_EXPIRED);
                    } else {
                        callback.done(people, e);
                    }
                } else if (callback != null) {
                    callback.done(people, e);
                }
            }
        });
    }

    /**
     * The cause checks come before the code check. A timeout or other IOException therefore
     * reaches the callback with a null list even if its code is 1108 or 209. Only a session code
     * without such a cause is routed to the event bus.
     */
    private void parseRemoteFetchError(FindCallback<T> callback, ParseException e) {
        if (e.getCause() instanceof SocketTimeoutException) {
            System.out.println("Connection timeout! Code:" + e.getCode() + " Message:" + e.getLocalizedMessage());
            callback.done(null, e);
        } else if (e.getCause() instanceof IOException) {
            System.out.println("Timeout! Code:" + e.getCode() + " Message:" + e.getLocalizedMessage());
            callback.done(null, e);
        } else if (e.getCode() == 1108 || e.getCode() == 209) {
            // Expired session: notify through the event bus instead of the callback
            eventBusService.postNewEvent(EventBusEventType.SESSION_EXPIRED);
            System.out.println("Error Code: " + e.getCode());
        } else {
            System.out.println("Network Error :: " + e.getLocalizedMessage());
            callback.done(null, e);
        }
    }

    /**
     * Copies this query's constraints into a new ParseQuery and adds an equal-to-JSONObject.NULL
     * constraint for each registered key.
     */
    private ParseQuery<T> queryForRemote() {
        ParseQuery<T> query = new ParseQuery<>(this);
        for (String equalToNullKey : equalToNullKeySet) {
            query.whereEqualTo(equalToNullKey, JSONObject.NULL);
        }
        return query;
    }

    /**
     * Reads only the pin store; the server is not contacted.
     */
    public void findObjectsInCache(String pinName, FindCallback<T> callback) {
        ParseQuery<T> cacheQuery = queryForLocalCache(pinName);
        cacheQuery.findInBackground(callback);
    }

    /**
     * When shouldCacheQuery is true, it reads Person objects pinned under pinName, whatever T is.
     * It leaves out the team_admin and team_owner roles and uses the company's name order. When it
     * is false, it runs the remote OR query, and the returned page replaces the pin.
     */
    void findWithMultipleQueries(Person person, List<ParseQuery<T>> personQueries, String pinName, int limit, int skip, boolean shouldCacheQuery, FindCallback<T> callback) {
        if (shouldCacheQuery) {
            ParseQuery mainQuery = new ParseQuery<>(Person.class);
            mainQuery.ignoreACLs();
            mainQuery.fromPin(pinName);
            mainQuery.include("lastTimeEntry");
            mainQuery.include("lastTimeEntry.client");
            mainQuery.include("lastTimeEntry.activity");
            mainQuery.whereNotEqualTo("role", "team_admin")
                    .whereNotEqualTo("role", "team_owner");

            if (person.getCompany().getSortByFirstName()) {
                mainQuery.orderByAscending("canonicalFirstName");
                mainQuery.addAscendingOrder("canonicalLastName");
            } else {
                mainQuery.orderByAscending("canonicalLastName");
                mainQuery.addAscendingOrder("canonicalFirstName");
            }

            mainQuery.findInBackground(callback);
        } else {
            orQueryWithSubqueriesFromRemote(person, personQueries, limit, skip, callback, new SaveInCacheCallback<T>() {
                @Override
                public void done(List<T> objectsToCache) {
                    // Pinning waits for the unpin to finish, so the new objects replace the old
                    // set instead of merging with it. It goes ahead whether or not the unpin
                    // failed.
                    ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            ParseObject.pinAllInBackground(pinName, objectsToCache);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads objects pinned under pinName with ACLs ignored. Each registered key must be absent.
     */
    ParseQuery<T> queryForLocalCache(String pinName) {
        ParseQuery<T> cacheQuery = new ParseQuery<>(this);
        cacheQuery.ignoreACLs();
        cacheQuery.fromPin(pinName);

        for (String keyDoesNotExistOrIsNull : equalToNullKeySet) {
            cacheQuery.whereDoesNotExist(keyDoesNotExistOrIsNull);
        }

        return cacheQuery;
    }

    /**
     * Only builds the query; it does not run it.
     */
    ParseQuery<T> queryFromCachedQuery(String pinName, boolean shouldFindFromCacheStore) {
        return shouldFindFromCacheStore ? queryForLocalCache(pinName) : queryForRemote();
    }

    /**
     * A remote success goes straight to the callback. Any error that parseRemoteFetchError passes
     * on triggers a pin-store read, so the caller gets cached objects and the local error, not the
     * remote one. Session expiry never reaches this wrapper, so it gets no fallback.
     */
    private void findObjectsInRemoteThenCacheUsingPinName(final String pinName, final FindCallback<T> callback, SaveInCacheCallback saveInCacheHandler) {
        findObjectsInRemote(new FindCallback<T>() {
            public void done(List<T> objects, ParseException e) {
                if (e == null) {
                    callback.done(objects, e);
                    return;
                }
                findObjectsInCache(pinName, new FindCallback<T>() {
                    @Override
                    public void done(List<T> list, ParseException e) {
                        callback.done(list, e);
                    }
                });
            }
        }, saveInCacheHandler);
    }

    /**
     * Takes the static socket status and context left by the most recent constructor; before any
     * instance exists they are false and null.
     */
    public static <T extends ParseObject> CachedParseQuery<T> getCachedQuery(Class<T> clazz) {
        return new CachedParseQuery<>(clazz, socketStatus, context);
    }

    void findInBackground(String pinName, boolean shouldCacheQuery, final FindCallback<T> callback) {
        // Each remote result replaces the whole pin, so a later, smaller result also shrinks the
        // cache.
        findObjectsUsingPinName(pinName, shouldCacheQuery, callback, (SaveInCacheCallback<T>) objects -> ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                ParseObject.pinAllInBackground(pinName, objects);
            }
        }));
    }

    /**
     * Every page is pinned right away, adding to the pin. For page 0, the pin name is also
     * unpinned and the page pinned again once that finishes.
     */
    void findObjectsWithPaging(int pageNo, String pinName, boolean shouldCacheQuery, final FindCallback<T> callback) {
        findObjectsUsingPinName(pinName, shouldCacheQuery, callback, new SaveInCacheCallback<T>() {
            @Override
            public void done(List<T> objects) {
                if (pageNo == 0) {
                    ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            ParseObject.pinAllInBackground(pinName, objects);
                        }
                    });
                }
                ParseObject.pinAllInBackground(pinName, objects);
            }
        });
    }

    /**
     * Only records the key; it takes effect when a remote or local query is built.
     */
    void whereKeyDoesNotExistOrNull(String key) {
        equalToNullKeySet.add(key);
    }
}
