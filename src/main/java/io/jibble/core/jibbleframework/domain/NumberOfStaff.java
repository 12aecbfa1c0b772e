package io.jibble.core.jibbleframework.domain;

/**
 * Staff-size picker entry, e.g. "6 - 20" with value 6, the lower bound sent when creating a team.
 */
public class NumberOfStaff {
    private final String rangeText;
    private final int value;

    /**
     * rangeText is only shown; value carries the lower bound.
     */
    public NumberOfStaff(String rangeText, int value) {
        this.rangeText = rangeText;
        this.value = value;
    }

    public String getRangeText() {
        return rangeText;
    }

    public int getValue() {
        return value;
    }
}
