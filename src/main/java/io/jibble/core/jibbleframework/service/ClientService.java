/*
 * Loads the non-archived clients of a set of companies through CachedParseQuery, then narrows and
 * orders them in memory. The list can be narrowed by company, by a member's allowed clients, or by
 * which clients the given activities permit. Sorting reorders the given list in place and returns
 * it.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FindCallback;

import io.jibble.core.jibbleframework.domain.Activity;
import io.jibble.core.jibbleframework.domain.Client;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PersonClientMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClientService {

    /**
     * Fetches up to 2000 clients, oldest first, excluding archived ones, with no related objects
     * included. Remote results replace the pin "PinClientOfCompanyList", and fromCache chooses
     * between a server-only read and a server read with pin-store fallback.
     */
    public void getClientList(List<Company> companyList, FindCallback<Client> callback, boolean fromCache, boolean socketStatus, Context context) {
        CachedParseQuery<Client> query = new CachedParseQuery<>(Client.class, socketStatus, context);
        query.whereContainedIn("company", companyList);
        query.setLimit(2000);
        query.orderByAscending("createdAt");
        query.whereKeyDoesNotExistOrNull("archivedAt");
        query.findInBackground("PinClientOfCompanyList", fromCache, callback);
    }

    /**
     * "name" sorts case-insensitively and "createdAt" or null sorts oldest first. Any other value
     * keeps the current order.
     */
    public List<Client> sortClients(List<Client> clientList, String sortBy) {
        if (sortBy != null) {
            if (sortBy.equals("name"))
                compareClientsByName(clientList);
            else if (sortBy.equals("createdAt"))
                compareClientsByDate(clientList);
        } else {
            compareClientsByDate(clientList);
        }

        return clientList;
    }

    /**
     * Compares company objectIds, so every client must have a company.
     */
    public List<Client> filterClientsByCompanyId(List<Client> clientList, Company company) {
        List<Client> filterdClients = new ArrayList<>();
        for (Client client : clientList) {
            if (client.getCompany().getObjectId().equals(company.getObjectId())) {
                filterdClients.add(client);
            }
        }
        return filterdClients;
    }

    /**
     * Members who are admins or owners, or an empty mapping list, get the input back. Otherwise
     * each map's mapping for this person replaces the list with its allowed clients, unless that
     * subset would be empty.
     */
    public List<Client> filterClientsForAssociatedMembers(List<Client> clientListforCompany, List<Map<String, PersonClientMapping>> macthedClientsForAssociateMembers, Person person) {
        if (!macthedClientsForAssociateMembers.isEmpty() && !person.getUser().isAdminOrOwner()) {
            for (Map<String, PersonClientMapping> filteredClientMap : macthedClientsForAssociateMembers) {
                PersonClientMapping allowedClientActivityMapping = filteredClientMap.get(person.getObjectId());
                if (allowedClientActivityMapping != null && !allowedClientActivityMapping.getAllowedClients(clientListforCompany).isEmpty()) {
                    clientListforCompany = allowedClientActivityMapping.getAllowedClients(clientListforCompany);
                }
            }
        }
        return clientListforCompany;
    }

    /**
     * Collects allowed client ids. An activity with listed clients adds those, one with no clients
     * that is billable to any client adds every client, and others add nothing. With activities
     * A{c1} and B (no clients, not billable), only c1 is kept. With only B, or no activities,
     * nothing is collected and the full list comes back.
     */
    public List<Client> filterClientsOnlyForAllowedActivities(List<Activity> activityList, List<Client> clientList) {
        Set<String> allowedClientObjectIds = new HashSet<>();

        for (Activity activity : activityList) {
            if (activity.getClients() != null && !activity.getClients().isEmpty()) {
                for (Client allowedClient : activity.getClients()) {
                    allowedClientObjectIds.add(allowedClient.getObjectId());
                }
            } else if (activity.isBillableToAnyClient()) {
                for (Client client : clientList) {
                    allowedClientObjectIds.add(client.getObjectId());
                }
            }
        }

        if (allowedClientObjectIds.isEmpty()) {
            return clientList;
        } else {
            List<Client> filteredClients = new ArrayList<>();

            for (Client client : clientList) {
                if (allowedClientObjectIds.contains(client.getObjectId())) {
                    filteredClients.add(client);
                }
            }

            return filteredClients;
        }
    }

    private void compareClientsByName(List<Client> coolList) {
        Collections.sort(coolList, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    private void compareClientsByDate(List<Client> coolList) {
        Collections.sort(coolList, (a, b) -> a.getCreatedAt().compareTo(b.getCreatedAt()));
    }
}
