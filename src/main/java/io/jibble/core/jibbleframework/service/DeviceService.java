package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;

import java.util.Locale;

/**
 * Facts about the device and the installed app: screen class, version and country.
 */
public class DeviceService {

    /**
     * Large and extra-large screens count as tablets.
     */
    public boolean isTablet(Context context) {
        // screenLayout packs several fields, so the size is masked out first. Sizes are ordered,
        // so >= LARGE also takes XLARGE.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns "" when the package info cannot be read.
     */
    public String appVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null || packageInfo.versionName == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public int appVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return 0;
        }
        // Only the low 32 bits of the long version code survive the cast.
        return (int) PackageInfoCompat.getLongVersionCode(packageInfo);
    }

    /**
     * Upper-case ISO 3166 code of the SIM country, else of the network, else of the default
     * locale; null when none of them gives one.
     */
    public String getCountryISOCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each source may give an empty string, so both null and empty fall through to the next.
        String isoCode = telephonyManager.getSimCountryIso();
        if (isoCode == null || isoCode.isEmpty()) {
            isoCode = telephonyManager.getNetworkCountryIso();
        }
        if (isoCode == null || isoCode.isEmpty()) {
            // A locale with only a language has an empty country.
            isoCode = Locale.getDefault().getCountry();
        }
        if (isoCode == null || isoCode.isEmpty()) {
            return null;
        }
        // Locale.US keeps the case mapping independent of the device language, e.g. the Turkish
        // dotted i.
        return isoCode.toUpperCase(Locale.US);
    }

    /**
     * The picker's country for the code, or null when the picker does not list it.
     */
    public Country getCountryFromIsoCode(String isoCode) {
        return new CountryPicker.Builder().build().getCountryByISO(isoCode);
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: only the basic package fields are needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
