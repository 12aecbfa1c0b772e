package io.jibble.core.jibbleframework.service;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the objects of one relation of one object, pinned under the name
 * className.objectId.relationsName.
 */
public class ParseRelationsService {

    /**
     * Replaces whatever was pinned for the relation with the given objects.
     */
    public void saveToCache(String className, String objectId, String relationsName, final List<? extends ParseObject> objects, final SaveCallback callback) {
        // Example: className "Team", objectId "a1" and relationsName "members" give the pin
        // "Team.a1.members". loadFromCache must be given that same name.
        final String pinName = className + "." + objectId + "." + relationsName;

        ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                // Pinning runs only after the unpin finishes. Objects dropped from the relation
                // leave the cache, and the unpin cannot remove the new pin.
                ParseObject.pinAllInBackground(pinName, objects, callback);
            }
        });
    }

    /**
     * Reads the objects pinned under the pin name; the callback always gets a list, empty when
     * nothing is pinned or the read failed.
     */
    public void loadFromCache(String pinName, String className, final FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        query.fromPin(pinName);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (objects == null) {
                    objects = new ArrayList<>();
                }
                // The error is still passed on, so a caller can tell a failed read from an empty
                // pin.
                callback.done(objects, e);
            }
        });
    }
}
