package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import io.jibble.core.jibbleframework.helpers.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Parse model for one team member: a user's membership in one company, with its role and
 * permission flags.
 */
@ParseClassName("Person")
public class Person extends ParseObject {

    /**
     * Kept only in memory: the members this person manages, set after the manager list is loaded.
     */
    private List<Person> managedPersons = new ArrayList<>();

    /**
     * Kept only in memory: last time entries pushed by the socket, newest on top.
     */
    private Stack<TimeEntry> lastTimeEntryUpdateLog = new Stack<>();

    public Person() {

    }

    /**
     * Push puts the newest entry on top; nothing in this class ever removes entries.
     */
    public void addLastTimeEntryUpdate(TimeEntry timeEntry) {
        lastTimeEntryUpdateLog.push(timeEntry);
    }

    /**
     * Empties the stored provider data locally, e.g. after the baseline photo was deleted.
     */
    public void clearProviderData() {
        // Changes only the local object; the server copy stays as it was until this object is
        // saved.
        put("providerData", new HashMap<String, Object>());
    }

    /**
     * "First Last"; a missing part is left out.
     */
    public String getFullName() {
        // E.g. first "John" and no last name give "John"; trim removes the separating space.
        return (StringHelper.Companion.emptyStringIfNull(getFirstName()) + " "
                + StringHelper.Companion.emptyStringIfNull(getLastName())).trim();
    }

    /**
     * "Last First", so a search can match either order.
     */
    public String getFullNameReversed() {
        return (StringHelper.Companion.emptyStringIfNull(getLastName()) + " "
                + StringHelper.Companion.emptyStringIfNull(getFirstName())).trim();
    }

    /**
     * Upper-case first letters of first and last name, e.g. "John Smith" gives "JS".
     */
    public String getInitials() {
        // Trimmed first so leading spaces are not taken as initials: "  ann" gives "A"; with
        // neither name the result is "".
        String firstName = StringHelper.Companion.emptyStringIfNull(getFirstName()).trim();
        String lastName = StringHelper.Companion.emptyStringIfNull(getLastName()).trim();
        String initials = "";
        if (!firstName.isEmpty()) {
            initials += firstName.substring(0, 1);
        }
        if (!lastName.isEmpty()) {
            initials += lastName.substring(0, 1);
        }
        return initials.toUpperCase();
    }

    /**
     * Returns the last matching entry, as callers order the list oldest to newest.
     */
    public TimeEntry getLastTimeEntrySearchInArray(List<TimeEntry> timeEntries) {
        // Walks backwards so the newest match wins; entries without a person are skipped, and null
        // is returned when none match.
        for (int i = timeEntries.size() - 1; i >= 0; i--) {
            TimeEntry timeEntry = timeEntries.get(i);
            if (timeEntry.getPerson() != null && getObjectId().equals(timeEntry.getPerson().getObjectId())) {
                return timeEntry;
            }
        }
        return null;
    }

    public Stack<TimeEntry> getLastTimeEntryUpdateLog() {
        // Returns the live stack, so a caller's changes affect this person.
        return lastTimeEntryUpdateLog;
    }

    public List<Person> getManagedPersons() {
        return managedPersons;
    }

    /**
     * Display label of the role, e.g. "Admin" for "team_admin"; "" for an unknown role.
     */
    public String getRoleName() {
        // Checked in this order; the first role that matches wins.
        if (isOwner()) {
            return "Owner";
        } else if (isAdmin()) {
            return "Admin";
        } else if (isManager()) {
            return "Manager";
        } else if (isMember()) {
            return "Member";
        }
        return "";
    }

    /**
     * True when the flag's bit is set in the stored permissionFlags; flags are PermissionFlag
     * values.
     */
    public boolean hasPermission(int flag) {
        // E.g. permissionFlags 5 (binary 101) gives true for flag 4 and false for flag 2; an unset
        // field reads as 0, so every check is false.
        return (getInt("permissionFlags") & flag) != 0;
    }

    /**
     * Prefers the full image when preferFullImage is true and the thumbnail otherwise, falling
     * back to the other one; null when neither is stored.
     */
    public String imageUrlPreferFullImage(boolean preferFullImage) {
        String imageUrl = getString("imageUrl");
        String thumbnailUrl = getString("thumbnailUrl");
        if (preferFullImage) {
            // An empty URL counts as missing, just like null.
            return (imageUrl != null && !imageUrl.isEmpty()) ? imageUrl : thumbnailUrl;
        }
        return (thumbnailUrl != null && !thumbnailUrl.isEmpty()) ? thumbnailUrl : imageUrl;
    }

    public boolean isAdmin() {
        // Calling equals on the literal makes a null role give false.
        return "team_admin".equals(getRole());
    }

    public boolean isAdminOrOwner() {
        return isAdmin() || isOwner();
    }

    public boolean isManager() {
        return "team_manager".equals(getRole());
    }

    public boolean isMember() {
        return "team_member".equals(getRole());
    }

    public boolean isOwner() {
        return "team_owner".equals(getRole());
    }

    /**
     * False when the member's data is locked, e.g. owned by their own user account.
     */
    public boolean isPersonDataEditable() {
        return getBoolean("isPersonDataEditable");
    }

    public void setManagedPersons(List<Person> managedPersons) {
        // Stores the given list itself, not a copy.
        this.managedPersons = managedPersons;
    }

    /**
     * Allowed activities from the offline data, each a map with an "objectId".
     */
    public List<Map<String, String>> getActivitiesArray() {
        // Null when the offline data has no activities.
        return getList("activities");
    }
    /**
     * Allowed clients from the offline data, each a map with an "objectId".
     */
    public List<Map<String, String>> getClientsArray() {
        return getList("clients");
    }
    public Company getCompany() {
        return (Company) getParseObject("company");
    }
    public String getEmail() {
        return getString("email");
    }
    public String getFirstName() {
        return getString("firstName");
    }
    public List<GeoFence> getGeoFences() {
        return getList("geoFences");
    }
    public TimeEntry getLastTimeEntry() {
        return (TimeEntry) getParseObject("lastTimeEntry");
    }
    public String getLastName() {
        return getString("lastName");
    }
    public String getMobilePhone() {
        return getString("mobilePhone");
    }
    public String getPasscode() {
        return getString("passcode");
    }
    public Map<String, Object> getProviderData() {
        return getMap("providerData");
    }
    /**
     * One of "team_owner", "team_admin", "team_manager" or "team_member".
     */
    public String getRole() {
        return getString("role");
    }
    public boolean getTimeTrackingDisabled() {
        return getBoolean("timeTrackingDisabled");
    }
    public User getUser() {
        // Null when no user is linked; the cast holds only if Parse builds User objects for that
        // class.
        return (User) getParseUser("user");
    }
}
