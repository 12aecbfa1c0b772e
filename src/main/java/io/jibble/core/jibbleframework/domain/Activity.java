package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

/**
 * Parse model for a work activity of a company.
 */
@ParseClassName("Activity")
public class Activity extends ParseObject {

    public Activity() {

    }

    /**
     * Clients this activity can be billed to; loaded with the activity list.
     */
    public List<Client> getClients() {
        // Null when the activity has no clients stored.
        return getList("clients");
    }
    /**
     * Hex colour such as "#3f51b5", for Color.parseColor.
     */
    public String getColor() {
        return getString("color");
    }
    public Company getCompany() {
        // Null when unset; the cast holds only if Parse builds Company objects for that class.
        return (Company) getParseObject("company");
    }
    public String getName() {
        return getString("name");
    }
    public boolean isBillable() {
        // An unset flag reads as false.
        return getBoolean("isBillable");
    }
    public boolean isBillableToAnyClient() {
        return getBoolean("isBillableToAnyClient");
    }
}
