/*
 * Three states in declared order: open, submitted, approved; no data attached.
 */
package io.jibble.core.jibbleframework.domain;

public enum Status {
    OPEN,
    SUBMITTED,
    APPROVED;
}
