package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities one person may use, by object id; built from offline data and pinned locally only.
 */
@ParseClassName("PersonActivityMapping")
public class PersonActivityMapping extends ParseObject {

    /**
     * Parse needs a public no-argument constructor to build instances of a registered subclass.
     */
    public PersonActivityMapping() {

    }

    /**
     * Keeps the given activities whose object id is in activityIdsList, in their order.
     */
    public List<Activity> getAllowedActivities(List<Activity> activities) {
        List<String> activityIdsList = getActivityIdsList();
        ArrayList<Activity> allowedActivities = new ArrayList<>();
        for (Activity activity : activities) {
            // One linear scan of the id list per activity; duplicates in activities are all kept,
            // and ids without a matching activity are ignored.
            if (activityIdsList.contains(activity.getObjectId())) {
                allowedActivities.add(activity);
            }
        }
        return allowedActivities;
    }

    public List<String> getActivityIdsList() {
        return getList("activityIdsList");
    }
    public String getPersonId() {
        return getString("personId");
    }
    public void setActivityIdsList(List<String> activityIdsList) {
        put("activityIdsList", activityIdsList);
    }
    public void setPersonId(String personId) {
        put("personId", personId);
    }
}
