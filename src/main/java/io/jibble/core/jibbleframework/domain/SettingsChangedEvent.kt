/*
 * Immutable event carrying event type, kiosk-enabled flag and settings action.
 */
package io.jibble.core.jibbleframework.domain

data class SettingsChangedEvent(val eventBusEventType: EventBusEventType, val isKioskEnabled: Boolean, val action: SettingsAction)
