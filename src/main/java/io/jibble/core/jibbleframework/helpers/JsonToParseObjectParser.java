package io.jibble.core.jibbleframework.helpers;

import com.parse.ParseJSON;
import com.parse.ParseObject;

import io.jibble.core.jibbleframework.domain.Activity;
import io.jibble.core.jibbleframework.domain.Client;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.TimeEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a time entry pushed over the socket, in Parse's JSON form, into a TimeEntry. Dates come
 * as {"__type": "Date", "iso": ...} and related objects as pointers
 * {"__type": "Pointer", "className": ..., "objectId": ...}.
 */
public class JsonToParseObjectParser {

    /**
     * Values are copied as the JSON holds them. Dates and pointers need converting and are handled
     * separately.
     */
    private static final String[] PLAIN_KEYS = {"action", "notes", "updateNotes", "imageUrl",
            "thumbnailUrl", "imagePending", "faceAreaRect", "location", "locationAddress", "meta",
            "timestamp"};

    /**
     * Pointers are unfetched objects that carry only their id; SocketService fetches them. Keys
     * missing from the payload are left unset.
     */
    public TimeEntry parseTimeEntry(JSONObject json) throws JSONException {
        // Parse keeps one object per objectId: an entry the app already holds, such as its own
        // saved entry, comes back as that object and keeps its data. A new one is built as a
        // complete object, so keys missing from the payload read as null.
        String objectId = json.getString("objectId");
        TimeEntry timeEntry = ParseObject.createWithoutData(TimeEntry.class, objectId);
        if (!timeEntry.isDataAvailable()) {
            timeEntry = ParseJSON.fromJSON(new JSONObject().put("objectId", objectId), "TimeEntry");
        }

        for (String key : PLAIN_KEYS) {
            if (json.has(key)) {
                timeEntry.put(key, json.get(key));
            }
        }

        // A missing or non-object value leaves the date unset; an object without "iso" throws
        // JSONException.
        putDate(timeEntry, json, "date");
        putDate(timeEntry, json, "hiddenAt");

        putPointer(timeEntry, json, "person", Person.class);
        putPointer(timeEntry, json, "creator", Person.class);
        putPointer(timeEntry, json, "activity", Activity.class);
        putPointer(timeEntry, json, "client", Client.class);

        return timeEntry;
    }

    private void putDate(TimeEntry timeEntry, JSONObject json, String key) throws JSONException {
        JSONObject date = json.optJSONObject(key);
        if (date == null) {
            return;
        }
        timeEntry.put(key, parseIsoDate(date.getString("iso")));
    }

    private <T extends ParseObject> void putPointer(TimeEntry timeEntry, JSONObject json, String key, Class<T> subclass) throws JSONException {
        JSONObject pointer = json.optJSONObject(key);
        if (pointer == null) {
            return;
        }
        // The pointer's className is not read; the target class comes from the key.
        timeEntry.put(key, ParseObject.createWithoutData(subclass, pointer.getString("objectId")));
    }

    private Date parseIsoDate(String iso) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The Z is a quoted literal, not a zone, so without this the text would be read in the
        // device zone. The text must carry fractional seconds.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(iso);
        } catch (ParseException e) {
            // Converted so the whole parse fails with the same exception type as malformed JSON.
            throw new JSONException("Invalid date: " + iso);
        }
    }
}
