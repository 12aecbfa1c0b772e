/*
 * Maps a Parse "TimeEntry" record: a clock-in or clock-out action for a person, with date, image
 * fields, notes, meta and location. Location is stored as a JSON object of latitude, longitude,
 * accuracy and optional altitude, and getLocation rebuilds it into an android Location.
 * hasLocation and fixLocation let callers replace unusable coordinates with JSON null. The face
 * area is written through Rectangle.toArrayList as [x, y, width, height] and read back as an
 * android Rect with edges. Most other accessors read or write one field by its key.
 */
package io.jibble.core.jibbleframework.domain;

import android.graphics.Rect;
import android.location.Location;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import io.jibble.core.jibbleframework.helpers.DateTimeHelper;
import io.jibble.core.jibbleframework.helpers.JSONArrayHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("TimeEntry")
public class TimeEntry extends ParseObject {

    public TimeEntry() {

    }

    /**
     * A missing location, or one that fails hasLocation, is replaced with JSON null, so the field
     * ends up either usable or an explicit null.
     */
    public void fixLocation() {
        if (!this.hasLocation()) {
            this.setLocation(null);
        }
    }

    /**
     * Expects the four-element [x, y, width, height] list written by setFaceAreaRect; any other
     * length yields an empty all-zero Rect. Example: [10, 20, 40, 60] becomes Rect(10, 20, 50,
     * 80).
     */
    public Rect getFaceAreaRect() {
        JSONArray faceAreaRect = getJSONArray("faceAreaRect");
        JSONArrayHelper<Integer> JSONArrayHelper = new JSONArrayHelper<>();
        ArrayList<Integer> faceAreaRectArray = JSONArrayHelper.getArrayListFromJSONArray(faceAreaRect);
        if (faceAreaRectArray.size() != 4) {
            return new Rect();
        }

        return new Rect(faceAreaRectArray.get(0),
                faceAreaRectArray.get(1),
                faceAreaRectArray.get(0)+faceAreaRectArray.get(2),
                faceAreaRectArray.get(1)+faceAreaRectArray.get(3));
    }

    public Location getLocation() {
        JSONObject location = getJSONObject("location");
        if(location == null) return null;
        // The provider string is only a label. Absent keys become 0.0, so an entry saved without
        // altitude reads back with altitude 0.
        Location tLocation = new Location("database");
        tLocation.setLatitude(location.optDouble("latitude", 0.0));
        tLocation.setLongitude(location.optDouble("longitude", 0.0));
        tLocation.setAltitude(location.optDouble("altitude", 0.0));
        tLocation.setAccuracy((float)location.optDouble("accuracy", 0.0));
        return tLocation;
    }

    /**
     * Returns the empty string, not null, when meta is absent or the key is missing, so those
     * cases look the same as a stored empty string.
     */
    public String getMetaString(String key) {
        JSONObject meta = getMeta();
        if(meta == null) return "";
        try {
            return meta.getString(key);
        } catch(JSONException exception) {
            return "";
        }
    }

    @Deprecated
    public String getStatusLabel() {
        // Any action code other than ClockIn or ClockOut, including Undefined, gives the empty
        // string.
        if(this.getAction() == TimeEntryAction.ClockIn) {
            return "In " + DateTimeHelper.differenceToNowString(this.getDate());
        } else if (this.getAction() == TimeEntryAction.ClockOut) {
            return "Out " + DateTimeHelper.differenceToNowString(this.getDate());
        }

        return "";
    }

    public boolean hasLocation() {
        JSONObject location = getJSONObject("location");
        if(location == null) return false;

        // Latitude decides the result: optDouble without a default gives NaN for a missing or
        // non-numeric latitude, while longitude falls back to 0.0.
        return !Double.isNaN(location.optDouble("latitude")) && !Double.isNaN(location.optDouble("longitude", 0.0));
    }

    /**
     * An entry with no creator counts as created by its own person. Otherwise the creator's and
     * the person's object ids must match, so both the person and both ids must be present.
     */
    public boolean isCreator() {
        if(getCreator() == null) {
            return true;
        } else {
            return this.getCreator().getObjectId().contentEquals(this.getPerson().getObjectId());
        }
    }

    /**
     * Clearing stores JSON null in the field, so the previous activity pointer does not remain.
     */
    public void setActivity(Activity activity) {
        if(activity == null) {
            put("activity", JSONObject.NULL);
        }else {
            put("activity", activity);
        }
    }

    /**
     * Same explicit JSON null handling as setActivity.
     */
    public void setClient(Client client) {
        if(client == null) {
            put("client", JSONObject.NULL);
        }else {
            put("client", client);
        }
    }

    /**
     * Stores the [x, y, width, height] form that getFaceAreaRect reads back; a null rectangle
     * throws.
     */
    public void setFaceAreaRect(Rectangle faceAreaRect) {
        put("faceAreaRect", new JSONArray(faceAreaRect.toArrayList()));
    }

    /**
     * Accuracy is always written, but altitude only when the Location reports one, which is why
     * getLocation needs a default. JSONObject.put rejects NaN or infinite numbers with a
     * JSONException, which is rethrown unchecked.
     */
    public void setLocation(Location location) {
        try {
            if (location == null) {
                put("location", JSONObject.NULL);
            } else {
                JSONObject jsonLocation = new JSONObject();
                jsonLocation.put("latitude", location.getLatitude());
                jsonLocation.put("longitude", location.getLongitude());
                jsonLocation.put("accuracy", location.getAccuracy());
                if (location.hasAltitude()) {
                    jsonLocation.put("altitude", location.getAltitude());
                }
                put("location", jsonLocation);
            }
        } catch (JSONException exception) {
            throw TimeEntry.<RuntimeException>sneakyThrow(exception);
        }
    }

    /**
     * The map is wrapped as a JSONObject, which getMetaString and isOfflineMeta later read.
     */
    public void setMeta(HashMap<String, Object> meta) {
        put("meta", new JSONObject(meta));
    }

    /**
     * A missing action reads as 0, TimeEntryAction.Undefined, because getInt returns 0 for an
     * absent key.
     */
    public Integer getAction() {
        return getInt("action");
    }
    public Activity getActivity() {
        return (Activity)getParseObject("activity");
    }
    public Client getClient() {
        return (Client)getParseObject("client");
    }
    public Person getCreator() {
        return (Person)getParseObject("creator");
    }
    public Date getDate() {
        return getDate("date");
    }
    public Date getHiddenAt() {
        return getDate("hiddenAt");
    }
    public ParseFile getImage() {
        return getParseFile("image");
    }
    public String getImageLocalPath() {
        return getString("imageLocalPath");
    }
    public boolean getImagePending() {
        return getBoolean("imagePending");
    }
    public String getImageUrl() {
        return getString("imageUrl");
    }
    public String getLocationAddress() {
        return getString("locationAddress");
    }
    public JSONObject getMeta() {
        return getJSONObject("meta");
    }
    public String getNotes() {
        return getString("notes");
    }
    public Person getPerson() {
        return (Person)getParseObject("person");
    }
    public String getThumbnailUrl() {
        return getString("thumbnailUrl");
    }
    public double getTimestamp() {
        return getDouble("timestamp");
    }
    public String getUpdateNotes() {
        return getString("updateNotes");
    }
    /**
     * True only when meta exists and its "offline" entry reads as true; a missing key gives false.
     */
    public boolean isOfflineMeta() {
        return this.getMeta() != null && this.getMeta().optBoolean("offline");
    }
    public void setAction(Integer action) {
        put("action", action);
    }
    public void setCreatedAt(Date date) {
        put("createdAt", date);
    }
    public final void setCreator(Person creator) {
        put("creator", creator);
    }
    public void setDate(Date date) {
        put("date", date);
    }
    public void setHiddenAt(Date date) {
        put("hiddenAt", date);
    }
    public void setImage(ParseFile image) {
        put("image", image);
    }
    public void setImageLocalPath(String imageLocalPath) {
        put("imageLocalPath", imageLocalPath);
    }
    public void setImagePending(boolean imagePending) {
        put("imagePending", imagePending);
    }
    public void setImageUrl(String imageUrl) {
        put("imageUrl", imageUrl);
    }
    public void setLocationAddress(String address) {
        put("locationAddress", address);
    }
    public void setNotes(String notes) {
        put("notes", notes);
    }
    public void setPerson(Person person) {
        put("person", person);
    }
    public void setThumbnailUrl(String thumbnailUrl) {
        put("thumbnailUrl", thumbnailUrl);
    }
    public void setTimestamp(double timestamp) {
        put("timestamp", timestamp);
    }
    public void setUpdateNotes(String updateNotes) {
        put("updateNotes", updateNotes);
    }
    public void setUpdatedAt(Date date) {
        put("updatedAt", date);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original checked exception propagates
        // unchanged. The RuntimeException return type only lets callers write throw.
        throw (T) throwable;
    }

}
