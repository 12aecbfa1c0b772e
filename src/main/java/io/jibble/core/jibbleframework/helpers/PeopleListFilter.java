package io.jibble.core.jibbleframework.helpers;

/**
 * Which people the who-is-in/out list shows: everyone, those clocked in, or those clocked out.
 */
public enum PeopleListFilter {
    ALL,
    IN,
    OUT
}
