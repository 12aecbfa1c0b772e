/*
 * Callback that is handed the saved TimeEntry.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.TimeEntry;

public interface TimeEntrySavedListener {
    void timeEntrySaved(TimeEntry timeEntry);
}
