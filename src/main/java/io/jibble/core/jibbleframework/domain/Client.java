package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse model for a client of a company.
 */
@ParseClassName("Client")
public class Client extends ParseObject {

    public Client() {

    }

    public Company getCompany() {
        // Null when unset; the cast holds only if Parse builds Company objects for that class.
        return (Company) getParseObject("company");
    }
    public String getName() {
        return getString("name");
    }
}
