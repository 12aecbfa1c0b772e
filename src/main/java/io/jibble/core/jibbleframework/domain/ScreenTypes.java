/*
 * Plain set of screen identifiers with no data or behaviour attached.
 */
package io.jibble.core.jibbleframework.domain;

public enum ScreenTypes {
    HOME,
    CAMERA_SNAP,
    CAMERA_SNAP_COMPLETE,
    IN_OUT,
    PEOPLE_LIST,
    ACTION_LOG;
}
