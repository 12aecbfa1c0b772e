/*
 * Maps a Parse "TimeEntryLog" record that links an action name to a time entry and a team member.
 */
package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("TimeEntryLog")
public class TimeEntryLog extends ParseObject {
    public TimeEntryLog() {}
    public String getAction() {return this.getString("action");}
    public Person getTeamMember() {
        return (Person)this.getParseObject("teamMember");
    }
    public TimeEntry getTimeEntry() {
        return (TimeEntry)this.getParseObject("timeEntry");
    }
    /**
     * "create" is the only action value this class writes; getAction returns whatever string is
     * stored.
     */
    public void setCreateAction() {
        this.put("action", "create");
    }
    public void setTeamMember(Person person) {
        this.put("teamMember", person);
    }
    public void setTimeEntry(TimeEntry timeEntry) {
        this.put("timeEntry", timeEntry);
    }
}
