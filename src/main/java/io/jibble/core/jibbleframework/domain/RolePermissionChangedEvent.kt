/*
 * Immutable event pairing an event-bus event type with a role name.
 */
package io.jibble.core.jibbleframework.domain

data class RolePermissionChangedEvent(val eventBusEventType: EventBusEventType, val roleName: String)
