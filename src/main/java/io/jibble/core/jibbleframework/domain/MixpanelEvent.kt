/*
 * Event-bus message carrying an analytics event key, typed MIXPANEL_EVENT_SENT by default.
 */
package io.jibble.core.jibbleframework.domain

data class MixpanelEvent(val eventBusEventType: EventBusEventType = EventBusEventType.MIXPANEL_EVENT_SENT, val eventKey: String)
