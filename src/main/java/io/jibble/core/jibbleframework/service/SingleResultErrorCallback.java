/*
 * Delivers one result, or null, with the ParseException that occurred, if any.
 */
package io.jibble.core.jibbleframework.service;

import com.parse.ParseException;

public interface SingleResultErrorCallback<T> {
    void done(T result, ParseException e);
}
