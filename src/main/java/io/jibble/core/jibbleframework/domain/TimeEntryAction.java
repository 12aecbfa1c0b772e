package io.jibble.core.jibbleframework.domain;

/**
 * Integer codes stored in a TimeEntry's "action" field.
 */
public class TimeEntryAction {
    /// Actions for Time Entries
    /// Undefined
    public static final int Undefined = 0;
    /// Clock In
    public static final int ClockIn = 1;
    /// Clock Out
    public static final int ClockOut = 2;
}
