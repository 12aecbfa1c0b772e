/*
 * Two settings choices, hiding the log or kiosk mode; no data attached.
 */
package io.jibble.core.jibbleframework.domain;

public enum SettingsAction {
    HIDE_LOG,
    KIOSK_MODE
}
