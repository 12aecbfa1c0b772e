package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Clients one person may use, by object id; built from offline data and pinned locally only.
 */
@ParseClassName("PersonClientMapping")
public class PersonClientMapping extends ParseObject {

    /**
     * Parse needs a public no-argument constructor to build instances of a registered subclass.
     */
    public PersonClientMapping() {

    }

    /**
     * Keeps the given clients whose object id is in clientIdsList, in their order.
     */
    public List<Client> getAllowedClients(List<Client> clients) {
        List<String> clientIdsList = getClientIdsList();
        ArrayList<Client> allowedClients = new ArrayList<>();
        for (Client client : clients) {
            // One linear scan of the id list per client; duplicate clients are all kept, and
            // unmatched ids are ignored.
            if (clientIdsList.contains(client.getObjectId())) {
                allowedClients.add(client);
            }
        }
        return allowedClients;
    }

    public List<String> getClientIdsList() {
        return getList("clientIdsList");
    }
    public String getPersonId() {
        return getString("personId");
    }
    public void setClientIdsList(List<String> clientIdsList) {
        put("clientIdsList", clientIdsList);
    }
    public void setPersonId(String personId) {
        put("personId", personId);
    }
}
