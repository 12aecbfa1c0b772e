/*
 * Holds an event type, a last time entry, a company id and a team member id in private read-only
 * fields, which can be reached only through the getters below.
 */
package io.jibble.core.jibbleframework.domain

class TeamMemberStatusChangedEvent(private val eventBusEventType: EventBusEventType, private val lastTimeEntry: TimeEntry, private val companyId: String, private val teamMemberId: String) {

    fun getCompanyId(): String {
        return companyId
    }

    fun getEventBusEventType(): EventBusEventType {
        return eventBusEventType
    }

    fun getLastTimeEntry(): TimeEntry {
        return lastTimeEntry
    }

    /**
     * The return type is nullable, but the value comes from a non-null constructor parameter, so
     * it is never null.
     */
    fun getTeamMemberId(): String? {
        return teamMemberId
    }
}
