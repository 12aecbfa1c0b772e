/*
 * Wraps a Parse "PowerUp" record, where the powerUpId string picks a feature and the isEnabled
 * flag switches it on. Each is...PowerUp check passes only when the id matches its literal and the
 * flag is true. Per-feature options sit in a "settings" JSON object. The typed getters return
 * false, 0 or null when that object or key is absent or cannot be converted, so no JSONException
 * reaches callers.
 */
package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import io.jibble.core.jibbleframework.helpers.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("PowerUp")
public final class PowerUp extends ParseObject {

    /**
     * Integer codes for who an action log shows; nothing in this class reads them, so they are
     * meant to be compared with a stored setting value.
     */
    public static final Integer ACTION_LOG_VIEW_EVERYONE = 0;

    public static final Integer ACTION_LOG_VIEW_PERSONAL = 1;

    public static final Integer ACTION_LOG_VIEW_MEMBERS = 2;

    public PowerUp() {

    }

    /**
     * A setting counts as true only when getInt reads it as exactly 1. A value of 0 or 2, a
     * missing key, or a value getInt cannot convert all give false.
     */
    public boolean getBoolSettingWithName(String str) {
        JSONObject settings = getJSONObject("settings");

        if(settings == null) return false;
        try {
            return settings.getInt(str) == 1;
        } catch (JSONException exception) {
            return false;
        }
    }

    /**
     * 0 is also the result for a missing object, a missing key or an unconvertible value, so
     * callers cannot tell those cases from a stored 0.
     */
    public int getIntSettingWithName(String str) {
        JSONObject settings = getJSONObject("settings");

        if(settings == null) return 0;
        try {
            return settings.getInt(str);
        } catch (JSONException exception) {
            return 0;
        }
    }

    /**
     * Unlike the typed getters, this returns a fresh empty JSONObject rather than null when
     * settings are absent. Callers can read from it without a null check, but edits to that empty
     * object are never put back on the record.
     */
    public JSONObject getSettings() {
        if(hasSettings()) {
            return getJSONObject("settings");
        } else {
            return new JSONObject();
        }
    }

    /**
     * Null covers a missing object and a missing key alike; org.json turns non-string values such
     * as numbers into their text form.
     */
    public String getStringSettingWithName(String str) {
        JSONObject settings = getJSONObject("settings");
        if(settings == null) return null;
        try {
            return settings.getString(str);
        } catch (JSONException exception) {
            return null;
        }
    }

    public Company getCompany() {
        return (Company) getParseObject("company");
    }

    public String getPowerUpId() {
        return getString("powerUpId");
    }

    public boolean hasSettings() {
        return getJSONObject("settings") != null;
    }

    /**
     * emptyStringIfNull makes a record with no powerUpId compare false instead of throwing; every
     * is...PowerUp check below follows the same pattern.
     */
    public boolean isActivityPowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "activity") && this.isEnabled();
    }

    public boolean isApprovalsPowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "approvals")&& this.isEnabled();
    }

    public boolean isBillingPowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "billing")&& this.isEnabled();
    }

    public boolean isCollaborationPowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "collaborators")&& this.isEnabled();
    }

    /**
     * ParseObject.getBoolean gives false when the key is unset, so a record without the flag
     * counts as disabled.
     */
    public boolean isEnabled() {
        return this.getBoolean("isEnabled");
    }

    public boolean isFaceRecognitionPowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "facerecognition")&& this.isEnabled();
    }

    public boolean isGeolocationPowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "location")&& this.isEnabled();
    }

    public boolean isPasscodePowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "passcode")&& this.isEnabled();
    }

    public boolean isPoliciesPowerUp() {
        return StringHelper.Companion.emptyStringIfNull(this.getPowerUpId()).equals(
                "policies") && this.isEnabled();
    }
}
