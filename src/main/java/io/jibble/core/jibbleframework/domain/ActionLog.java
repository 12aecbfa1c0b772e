package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;
import java.util.Map;

/**
 * Parse model for one change-history record of a time entry.
 */
@ParseClassName("ActionLog")
public class ActionLog extends ParseObject {

    public ActionLog() {

    }

    /**
     * Null when the record has no date.
     */
    public Date getDate() {
        return getDate("date");
    }
    /**
     * Keys "notes", "original", "object" and "author", read by ActionLogPayload.parsePayload.
     */
    public Map<String, Object> getPayload() {
        // Null when the record has no payload.
        return getMap("payload");
    }
}
