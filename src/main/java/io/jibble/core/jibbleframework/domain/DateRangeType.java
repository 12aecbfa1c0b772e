package io.jibble.core.jibbleframework.domain;

/**
 * Home summary period. The order matters: the ordinal is the index of the date-frame option.
 */
public enum DateRangeType {
    /**
     * Index 0 of the date-frame options; reordering the constants changes which option each one
     * maps to.
     */
    THIS_WEEK,
    LAST_WEEK,
    THIS_MONTH,
    LAST_MONTH;
}
