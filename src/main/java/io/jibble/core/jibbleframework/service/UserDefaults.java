/*
 * Persists per-device app settings in the default SharedPreferences, one key per setting. Getters
 * supply a default when a key is absent, and setters write through an editor finished with
 * apply(). Kiosk, passcode and selfie are stored in the "enabled" sense but exposed as "disabled",
 * so their getters and setters flip the boolean on both read and write. isCacheOutOfSync compares
 * the selected and cached company-id sets, haveToApplyPowerUps combines the current user from
 * UserService with the kiosk flag, and reset clears a fixed subset of keys while leaving the rest
 * in place.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import io.jibble.core.jibbleframework.domain.TimeEntryLogFilter;
import io.jibble.core.jibbleframework.helpers.CryptoHelper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps no settings in fields; every call resolves the preferences again from the Context passed
 * in.
 */
public class UserDefaults {

    /**
     * These strings are the names persisted on the device; renaming one leaves values stored under
     * the old name unreachable.
     */
    private static final String CACHED_COMPANY_ID_ARRAY = "cachedCompanyIdArray";
    private static final String HIDE_LOG = "hideLog";
    private static final String IS_ONBOARDING_DISPLAYED = "isOnboardingDisplayed";
    private static final String KIOSK_ENABLED = "kioskEnabled";
    private static final String MULTI_TEAM_IN_ONE_KIOSK = "multiTeamInOneKiosk";
    private static final String LOCATION_ENABLED = "locationEnabled";
    private static final String REAR_CAMERA_ENABLED = "rearCameraEnabled";
    private static final String MULTI_SELECT_COMPANY_ID = "multiSelectCompanyId";
    private static final String OFFLINE_ENABLED = "offlineEnabled";
    private static final String PASSCODE_ENABLED = "passcodeEnabled";
    private static final String USER_PASSWORD_HASH = "userPasswordHash";
    private static final String PRE_FILL_LAST_JIBBLE_ENABLED = "preFillLastJibbleEnabled";
    private static final String SCREENSAVER_PASSCODE = "screensaverPasscode";
    private static final String SCREENSAVER_PASSCODE_ENABLED = "screensaverPasscodeEnabled";
    private static final String SELFIE_ENABLED = "selfieEnabled";
    private static final String TIMESHEET_FORMAT = "timesheetFormat";
    private static final String MEMBER_PASSCODE_ENABLED = "memberPasscodeEnabled";
    private static final String SCREENSAVER_DELAY = "screensaverDelay";
    private static final String TIME_ENTRY_FILTER = "timeEntryFilter";
    private static final String LAST_CACHED_DATE = "lastCachedDate";
    private static final String SELECTED_COMPANY_ID = "selectedCompanyId";
    private static final String USER_EMAIL = "userEmail";

    /**
     * Within this class it is read only by haveToApplyPowerUps, to get the current user.
     */
    public UserService userService = new UserService();

    private SharedPreferences getSharedPreferences(Context context) {

        // The default preferences are app-wide, so these keys share one store with any other code
        // that uses PreferenceManager's defaults.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Set<String> getCachedCompanyIdArray(Context context) {

        // The empty-set default lets callers iterate without a null check, unlike
        // getMultiSelectedCompanyIds, which returns null when unset.
        return getSharedPreferences(context).getStringSet(CACHED_COMPANY_ID_ARRAY, new HashSet<>());
    }

    public boolean getHideLog(Context context) {

        return getSharedPreferences(context).getBoolean(HIDE_LOG, false);
    }

    public boolean getIsOnboardingDisplayed(Context context) {

        return getSharedPreferences(context).getBoolean(IS_ONBOARDING_DISPLAYED, false);
    }

    public boolean getKioskDisabled(Context context) {

        // Kiosk defaults to enabled, so with no stored value this returns false;
        // hasValueForKioskDisabled tells that default apart from an explicit choice.
        return !getSharedPreferences(context).getBoolean(KIOSK_ENABLED, true);
    }

    public boolean hasValueForKioskDisabled(Context context) {

        // Checks only that the key exists, so it is true after setKioskDisabled with either value,
        // and false again after removeKioskValue.
        return getSharedPreferences(context).contains(KIOSK_ENABLED);
    }

    public boolean hasValueForMultiTeamEnabled(Context context) {

        // reset removes this key, so this returns false after a reset until
        // setMultiTeamEnabledState is called again.
        return getSharedPreferences(context).contains(MULTI_TEAM_IN_ONE_KIOSK);
    }

    public boolean getLocationEnabled(Context context) {

        return getSharedPreferences(context).getBoolean(LOCATION_ENABLED, true);
    }

    public boolean getRearCameraEnabled(Context context) {

        return getSharedPreferences(context).getBoolean(REAR_CAMERA_ENABLED, false);
    }

    public Set<String> getMultiSelectedCompanyIds(Context context) {

        // Returns null, not an empty set, when nothing was stored or after reset; isCacheOutOfSync
        // guards against both cases.
        return getSharedPreferences(context).getStringSet(MULTI_SELECT_COMPANY_ID, null);
    }

    public boolean getMultiTeamEnabled(Context context) {

        return getSharedPreferences(context).getBoolean(MULTI_TEAM_IN_ONE_KIOSK, false);
    }

    public boolean getOfflineEnabled(Context context) {

        return getSharedPreferences(context).getBoolean(OFFLINE_ENABLED, false);
    }

    public boolean getPasscodeDisabled(Context context) {

        // Passcode defaults to disabled: an absent key reads as enabled=false, so this returns
        // true.
        return !getSharedPreferences(context).getBoolean(PASSCODE_ENABLED, false);
    }

    public String getPasswordHash(Context context) {

        // Holds the digest written by setPasswordHash rather than the value passed in; it is null
        // when never set or after reset.
        return getSharedPreferences(context).getString(USER_PASSWORD_HASH, null);
    }

    public boolean getPreFillLastJibbleEnabled(Context context) {

        return getSharedPreferences(context).getBoolean(PRE_FILL_LAST_JIBBLE_ENABLED, true);
    }

    public String getScreensaverPasscode(Context context) {

        return getSharedPreferences(context).getString(SCREENSAVER_PASSCODE, "");
    }

    public boolean getScreensaverPasscodeEnabled(Context context) {

        return getSharedPreferences(context).getBoolean(SCREENSAVER_PASSCODE_ENABLED, false);
    }

    public boolean getSelfieDisabled(Context context) {

        // Selfie defaults to enabled, so an absent key makes this return false.
        return !getSharedPreferences(context).getBoolean(SELFIE_ENABLED, true);
    }

    public String getUserTimesheetFormat(Context context) {

        // The default pattern takes two integers and zero-pads the second to two digits:
        // formatting 7 and 5 gives " 7:05".
        return getSharedPreferences(context).getString(TIMESHEET_FORMAT, "%2d:%02d");
    }

    public boolean getMemberPasscodeEnabled(Context context) {

        return getSharedPreferences(context).getBoolean(MEMBER_PASSCODE_ENABLED, false);
    }

    public int getScreensaverDelay(Context context) {

        // The delay is stored as a String by setScreensaverDelay and parsed here. The default "0"
        // yields 0, and a stored non-numeric string would throw NumberFormatException.
        return Integer.parseInt(getSharedPreferences(context).getString(SCREENSAVER_DELAY, "0"));
    }

    public TimeEntryLogFilter getTimeEntryFilter(Context context) {

        // The filter is stored as the int from getValue; an absent key passes 0 to fromValue.
        return TimeEntryLogFilter.fromValue(getSharedPreferences(context).getInt(TIME_ENTRY_FILTER, 0));
    }

    public Date getLastCachedDate(Context context) {

        // -1 marks "never cached"; setLastCachedDate stores the current time in milliseconds,
        // which cannot collide with it.
        long dateLong = getSharedPreferences(context).getLong(LAST_CACHED_DATE, -1);

        if (dateLong == -1) {

            return null;
        }

        return new Date(dateLong);
    }

 	/*
 	* Check if power ups are enabled for user
 	* If user is a member, always return true
 	* Otherwise, return whether the kiosk is enabled locally
 	*/

    public boolean haveToApplyPowerUps(Context context) {

        // The || short-circuits, so the kiosk flag is read only for non-members. Because kiosk
        // defaults to enabled, a non-member with no stored kiosk value also gets true.
        return this.userService.getCurrentUser().isMember() || !this.getKioskDisabled(context);
    }

    /**
     * Returns true when there is no selection or when no selected id appears in the cached set.
     * Example: selected {A,B} and cached {B} finds B and returns false, while selected {A} and
     * cached {} returns true. The selected set is re-read from preferences for each check and for
     * the loop.
     */
    public boolean isCacheOutOfSync(Context context) {
        // In sync as soon as one of the selected companies is found among the cached ones
        if (getMultiSelectedCompanyIds(context) != null && !getMultiSelectedCompanyIds(context).isEmpty()) {

            for (String selectedId : getMultiSelectedCompanyIds(context)) {

                // Reset for each selected id, so a match for one id does not carry over to the
                // next.
                boolean foundId = false;

                for (String cachedId : getCachedCompanyIdArray(context)) {

                    // The inner loop keeps scanning after a match; only the flag is used
                    // afterwards.
                    if (selectedId.equals(cachedId)) {

                        foundId = true;
                    }
                }

                if (foundId) {
                    // A selected id was found in the list of cached companies
                    return false;
                }
            }
        }

        return true;
    }

    public void reset(Context context) {

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // These six removals are committed together. Afterwards getMultiSelectedCompanyIds returns
        // null and isCacheOutOfSync returns true. Keys such as kiosk, location, camera, selfie,
        // passcodes, timesheet format, filter, email, onboarding, hide log and last cached date
        // are left in place.
        editor.remove(SELECTED_COMPANY_ID);
        editor.remove(USER_PASSWORD_HASH);
        editor.remove(OFFLINE_ENABLED);
        editor.remove(MULTI_TEAM_IN_ONE_KIOSK);
        editor.remove(MULTI_SELECT_COMPANY_ID);
        editor.remove(CACHED_COMPANY_ID_ARRAY);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this already sees the removals.
        editor.apply();
    }

    public void removeKioskValue(Context context) {

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Afterwards hasValueForKioskDisabled returns false and getKioskDisabled falls back to the
        // enabled default, returning false.
        editor.remove(KIOSK_ENABLED);

        editor.apply();
    }

    public void setCachedCompanyIdArray(Context context, Set<String> multiSelectCompanyIds) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putStringSet(CACHED_COMPANY_ID_ARRAY, multiSelectCompanyIds);
        editor.apply();
    }

    public void setHideLog(boolean hideLog, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(HIDE_LOG, hideLog);
        editor.apply();
    }

    public void setIsOnboardingDisplayed(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_ONBOARDING_DISPLAYED, newVal);
        editor.apply();
    }

    public void setKioskDisabled(boolean kioskDisabled, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Stored inverted: setKioskDisabled(true) writes kioskEnabled=false.
        editor.putBoolean(KIOSK_ENABLED, !kioskDisabled);
        editor.apply();
    }

    public void setLastCachedDate(Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Stamps the current wall-clock time in milliseconds, which getLastCachedDate turns back
        // into a Date.
        editor.putLong(LAST_CACHED_DATE, new Date().getTime());
        editor.apply();
    }

    public void setLocationEnabled(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(LOCATION_ENABLED, newVal);
        editor.apply();
    }

    public void setMultiSelectedCompanyIds(Set<String> multiSelectCompanyIds, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putStringSet(MULTI_SELECT_COMPANY_ID, multiSelectCompanyIds);
        editor.apply();
    }

    public void setMultiTeamEnabledState(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(MULTI_TEAM_IN_ONE_KIOSK, newVal);
        editor.apply();
    }

    public void setOfflineEnabled(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(OFFLINE_ENABLED, newVal);
        editor.apply();
    }

    public void setPasscodeDisabled(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Stored inverted like the kiosk flag, so newVal=true writes passcodeEnabled=false.
        editor.putBoolean(PASSCODE_ENABLED, !newVal);
        editor.apply();
    }

    public void setPasswordHash(String newVal, Context context) {

        // The value is hashed before storage, so anything compared with getPasswordHash must be
        // hashed the same way with CryptoHelper.sha1Hash.
        String hashedValue = CryptoHelper.sha1Hash(newVal);

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(USER_PASSWORD_HASH, hashedValue);
        editor.apply();
    }

    public void setPreFillLastJibbleEnabled(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PRE_FILL_LAST_JIBBLE_ENABLED, newVal);
        editor.apply();
    }

    public void setRearCameraEnabled(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(REAR_CAMERA_ENABLED, newVal);
        editor.apply();
    }

    public void setScreensaverPasscode(String newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SCREENSAVER_PASSCODE, newVal);
        editor.apply();
    }

    public void setSelfieDisabled(boolean newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Stored inverted: newVal=true writes selfieEnabled=false.
        editor.putBoolean(SELFIE_ENABLED, !newVal);
        editor.apply();
    }

    public void setUserTimesheetFormat(String newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(TIMESHEET_FORMAT, newVal);
        editor.apply();
    }

    public void setScreensaverDelay(int newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Written as a String, for example 30 becomes "30", because getScreensaverDelay reads it
        // with getString and parses it.
        editor.putString(SCREENSAVER_DELAY, String.valueOf(newVal));
        editor.apply();
    }

    public void setUserEmail(String newVal, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // reset does not remove this key, so the email survives a reset.
        editor.putString(USER_EMAIL, newVal);
        editor.apply();
    }

    public void setTimeEntryFilter(TimeEntryLogFilter newVal, Context context) {

        // A null filter throws here, before anything is written; the int goes back through
        // fromValue in getTimeEntryFilter.
        int newIntVal = newVal.getValue();

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(TIME_ENTRY_FILTER, newIntVal);
        editor.apply();
    }
}
