/*
 * Extends the Parse user with name, format and timezone fields and a role in a company. The role
 * lives only in a Java field, not in the stored record, so it starts null. setUserRoleInCompany
 * must be called before the role checks; until then each of them returns false.
 */
package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseUser;

@ParseClassName("_User")
public class User extends ParseUser {

    private UserRoleInCompany userRoleInCompany;

    public User() {

    }

    /**
     * The email is also set as the username.
     */
    public User(String email, String password, String firstName, String lastName) {
        this.setEmail(email);
        this.setUsername(email);
        this.setPassword(password);
        this.setFirstName(firstName);
        this.setLastName(lastName);
    }

    /**
     * ParseUser.getCurrentUser gives null when no one is logged in.
     */
    public static User getCurrentUser() {
        return (User) ParseUser.getCurrentUser();
    }

    /**
     * Returns null, not false, when the field is unset, so callers must null-check before
     * unboxing.
     */
    public Boolean getDisableTrackingUsage() {
        return (Boolean) get("disableTrackingUsage");
    }

    public String getFirstName() {
        return getString("firstName");
    }

    public String getLastName() {
        return getString("lastName");
    }

    public String getReferrer() {
        return getString("referrer");
    }

    public String getReportTimeFormat() {
        return getString("reportTimeFormat");
    }

    public UserRoleInCompany getUserRoleInCompany() {
        return userRoleInCompany;
    }

    public boolean isAdmin() {
        return (this.userRoleInCompany == UserRoleInCompany.ADMIN);
    }

    /**
     * The only role check that accepts two roles.
     */
    public boolean isAdminOrOwner() {
        return (this.userRoleInCompany == UserRoleInCompany.ADMIN || this.userRoleInCompany == UserRoleInCompany.OWNER);
    }

    public boolean isManager() {
        return (this.userRoleInCompany == UserRoleInCompany.MANAGER);
    }

    public boolean isMember() {
        return (this.userRoleInCompany == UserRoleInCompany.MEMBER);
    }

    public boolean isOwner() {
        return (this.userRoleInCompany == UserRoleInCompany.OWNER);
    }

    public void setFirstName(String firstName) {
        put("firstName", firstName);
    }

    public void setLastName(String lastName) {
        put("lastName", lastName);
    }

    public void setSignedUpVia(String via) {
        put("signedUpVia", via);
    }
    public void setTimezoneID(String timezoneID) {
        put("timezone", timezoneID);
    }

    public void setUserRoleInCompany(UserRoleInCompany userRoleInCompany) {
        this.userRoleInCompany = userRoleInCompany;
    }

    public String getTimeSheetTimeFormat() {
        if(this.getString("timesheetTimeFormat") == null) return "h:mm";
        return this.getString("timesheetTimeFormat");
    }

    public String getTimezoneID() {
        if(this.getString("timezone") == null) return "";
        return this.getString("timezone");
    }

    /**
     * Only the exact pattern "H:mm" counts as 24-hour; any other value, or none, gives false.
     */
    public boolean hasHourFormat24() {
        String str = this.getString("clockFormat");
        return str != null && str.equals("H:mm");
    }
}
