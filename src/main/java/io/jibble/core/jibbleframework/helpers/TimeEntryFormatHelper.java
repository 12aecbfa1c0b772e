/*
 * Turns a TimeEntry's metadata into display strings that say which app and device recorded it and
 * who added it. getActionAgent and getActionDevice both branch on the meta "app" value. The agent
 * variant builds fuller text for web, iOS kiosk, desktop and Android entries through private
 * helpers: getDeviceName formats the meta "dev"/"devName" pair, and getAuthorString builds an
 * author line that prefers the creator and creation time and falls back to the entry's person and
 * date. The device variant returns only short fixed labels. getUserDeviceModel and
 * getUserDeviceName expose the raw device meta values on their own.
 */
package io.jibble.core.jibbleframework.helpers;

import io.jibble.core.jibbleframework.domain.TimeEntry;

public class TimeEntryFormatHelper {

    /**
     * Created in the constructor and public, so whatever DateTimeHelper it holds formats every
     * date in the author text.
     */
    public DateTimeHelper timeHelper;

    public TimeEntryFormatHelper() {
        this.timeHelper = new DateTimeHelper();
    }

    /**
     * Returns "Added at: <date>" when no name was found, even if the date is also empty. Returns
     * "Added by: <name>" when no date was found. Otherwise returns the newline-prefixed full form,
     * which alone can carry the offline suffix.
     */
    private String getAuthorString(TimeEntry timeEntry) {
        String authorName = "";
        String authorDate = "";

        if (timeEntry.getCreator() != null) {
            authorName = timeEntry.getCreator().getFullName();
        }

        if (timeEntry.getCreatedAt() != null) {
            authorDate = timeHelper.longDateString(timeEntry.getCreatedAt());
        }

        // Falls back to the person's name only when the creator gave none; an empty person name is
        // skipped.
        if (timeEntry.getPerson() != null && timeEntry.getPerson().getFullName() != null && !timeEntry.getPerson().getFullName().isEmpty() && authorName.equals("")) {
            authorName = timeEntry.getPerson().getFullName();
        }

        // For example, with createdAt null and date set, the date comes from getDate, so a person
        // named "Ann" yields "\nAdded by: Ann @ <long date>".
        if (timeEntry.getDate() != null && authorDate.equals("")) {
            authorDate = timeHelper.longDateString(timeEntry.getDate());
        }

        if (authorName.length() == 0) {
            return "Added at: " + authorDate;
        }

        if (authorDate.length() == 0) {
            return "Added by: " + authorName;
        }

        return "\nAdded by: " + authorName + " @ " + authorDate + (timeEntry.isOfflineMeta() ? " (Offline)" : "");
    }

    /**
     * Returns "" when both meta keys are missing or empty; otherwise returns both values, even if
     * one is blank. For example, dev "Pixel 7" with no devName gives "(Pixel 7 - [])".
     */
    private String getDeviceName(TimeEntry timeEntry) {
        String dev = "";
        String devName = "";

        if (timeEntry.getMeta() != null) {
            dev = timeEntry.getMeta().optString("dev", "");
            devName = timeEntry.getMeta().optString("devName", "");
        }

        if (dev.isEmpty() && devName.isEmpty()) {
            return "";
        }

        return "(" + dev + " - [" + devName + "])";
    }

    private String webAgent(TimeEntry timeEntry) {

        // When isCreator is true the label stays bare, with no author text.
        if (timeEntry.isCreator()) {
            return "Web App";
        }

        return "Web App " + this.getAuthorString(timeEntry);
    }

    /**
     * Returns "unknown" for an empty or unrecognised app code. When adding an app code, keep this
     * method and getActionDevice in step.
     */
    public String getActionAgent(TimeEntry timeEntry) {
        String appName = timeEntry.getMetaString("app");

        if (appName.length() == 0) {
            return "unknown";
        }

        if (appName.contentEquals("web")) {
            return webAgent(timeEntry);
        }

        if (appName.contentEquals("ios-kiosk")) {
            return iOSAgent(timeEntry);
        }

        if (appName.contentEquals("slack")) {
            return "Slack";
        }

        if (appName.contentEquals("msteams")) {
            return "MS Teams";
        }

        if (appName.contentEquals("auto-out")) {
            return "Auto Out";
        }

        if (appName.contentEquals("web-ext-chrome")) {
            return "Chrome";
        }

        if (appName.contentEquals("desktop")) {
            return desktopAgent(timeEntry);
        }

        if (appName.contentEquals("android")) {
            return androidAgent(timeEntry);
        }

        return "unknown";
    }

    /**
     * Uses the same app codes as getActionAgent but never adds device or author text.
     */
    public String getActionDevice(TimeEntry timeEntry) {
        String appName = timeEntry.getMetaString("app");

        if (appName.length() == 0) {
            return "unknown";
        }

        if (appName.contentEquals("web")) {
            return "Web App";
        }

        if (appName.contentEquals("ios-kiosk")) {
            return "iOS App";
        }

        if (appName.contentEquals("slack")) {
            return "Slack App";
        }

        if (appName.contentEquals("msteams")) {
            return "MS Teams App";
        }

        if (appName.contentEquals("auto-out")) {
            return "Auto Out";
        }

        if (appName.contentEquals("web-ext-chrome")) {
            return "Chrome";
        }

        if (appName.contentEquals("desktop")) {
            return "Desktop App";
        }

        if (appName.contentEquals("android")) {
            return "Android App";
        }

        return "unknown";
    }

    public String getUserDeviceModel(TimeEntry timeEntry) {
        String deviceInfo = "";

        if (timeEntry.getMeta() != null) {
            deviceInfo = timeEntry.getMeta().optString("dev", "");
        }

        // Any value containing "x86", which includes "x86_64", is replaced by "Desktop App". Other
        // models such as "Pixel 7" pass through unchanged, and a missing meta gives "".
        if (deviceInfo.contains("x86_64") || deviceInfo.contains("x86")) {
            deviceInfo = "Desktop App";
        }
        return deviceInfo;
    }

    public String getUserDeviceName(TimeEntry timeEntry) {
        String deviceInfo = "";

        if (timeEntry.getMeta() != null) {
            deviceInfo = timeEntry.getMeta().optString("devName", "");
        }
        return deviceInfo;
    }

    private String androidAgent(TimeEntry timeEntry) {
        // No separator follows the device text, so only the full author form, with its leading
        // newline, starts on a new line.
        return "Android Mobile App\n" + this.getDeviceName(timeEntry) + this.getAuthorString(timeEntry);
    }

    private String desktopAgent(TimeEntry timeEntry) {
        return "Desktop App " + this.getAuthorString(timeEntry);
    }

    private String iOSAgent(TimeEntry timeEntry) {
        return "iOS Mobile App\n" + this.getDeviceName(timeEntry) + this.getAuthorString(timeEntry);
    }

}
