package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse model for a timesheet approval of a person's pay period; only queried, never read
 * field by field.
 */
@ParseClassName("Approval")
public class Approval extends ParseObject {

    /**
     * Parse needs a public no-argument constructor to build subclass instances.
     */
    public Approval() {

    }
}
