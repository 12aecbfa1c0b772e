/*
 * Offers error recording, activity logging and user key-value calls; every method shown returns
 * without doing anything.
 */
package io.jibble.core.jibbleframework.service;

import io.jibble.core.jibbleframework.domain.TimeEntry;

public class CrashAnalyticsService {

    public void recordError(Exception error) {
    }

    public void recordError(Exception error, TimeEntry timeEntryToIgnore) {
    }

    public void logActivity(String event) {
    }

    public void setUser(String key, String value) {
    }
}
