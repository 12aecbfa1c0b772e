/*
 * Event-bus message carrying a company, which may be null, and a flag for caching offline data.
 */
package io.jibble.core.jibbleframework.domain

data class CompanyChangedEvent(val eventBusEventType: EventBusEventType, val company: Company?, val cacheOfflineData: Boolean)
