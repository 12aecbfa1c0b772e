/*
 * Two log filters, each tied to an int code for storage.
 */
package io.jibble.core.jibbleframework.domain;

public enum TimeEntryLogFilter {
    EVERYONE(0),
    ME(1);

    private int value;

    TimeEntryLogFilter(int value) {
        this.value = value;
    }

    /**
     * Any value other than 0, including negatives, maps to ME, so fromValue(getValue())
     * round-trips both constants.
     */
    public static TimeEntryLogFilter fromValue(int value) {
        if (value == 0) {
            return EVERYONE;
        } else {
            return ME;
        }
    }

    public int getValue() {
        return value;
    }
}
