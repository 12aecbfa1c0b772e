package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import java.util.List;

/**
 * Parse model for a team.
 */
@ParseClassName("Company")
public class Company extends ParseObject {

    /**
     * Kept only in memory and shared by the whole process: the teams currently selected. Null
     * until a selection is set, which callers read as "no team yet".
     */
    private static List<Company> currentCompanyArray;

    public Company() {

    }

    /**
     * May return null; see the field.
     */
    public static List<Company> getCurrentCompanyArray() {
        return currentCompanyArray;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show through.
     */
    public static void setCurrentCompanyArray(List<Company> companyArray) {
        currentCompanyArray = companyArray;
    }

    /**
     * 1 = Monday to 7 = Sunday; 0 when unset.
     */
    public int getFirstWeekday() {
        return getInt("firstWeekday");
    }

    public ParseRelation<GeoFence> getGeoFencesRelations() {
        // The relation key comes from getRelationsName, so both must stay in step.
        return getRelation(getRelationsName());
    }

    public String getName() {
        return getString("name");
    }

    /**
     * Key of the geofence relation; also part of its local cache prefix.
     */
    public String getRelationsName() {
        return "geoFences";
    }

    public boolean getSortByFirstName() {
        // An unset flag reads as false, as for the other boolean fields.
        return getBoolean("sortByFirstName");
    }

    public boolean getSubscriptionCancelled() {
        return getBoolean("subscriptionCancelled");
    }

    public boolean isFreePlan() {
        return getBoolean("isFreePlan");
    }
}
