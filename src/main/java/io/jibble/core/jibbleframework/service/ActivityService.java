/*
 * Loads the non-archived activities of a set of companies through CachedParseQuery, then narrows
 * and orders the results in memory. The list can be narrowed to one company or to the activities a
 * member is allowed. Sorting is by name or by creation date. The sort methods reorder the given
 * list in place and return that same list.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FindCallback;

import io.jibble.core.jibbleframework.domain.Activity;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PersonActivityMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActivityService {

    /**
     * Fetches up to 2000 activities, oldest first, with their clients included, and excludes those
     * with an archivedAt value. Remote results replace everything pinned under
     * "PinActivityOfCompanyList". fromCache becomes shouldCacheQuery: when it is false, only the
     * server is read, but the results are still pinned.
     */
    public void getActivityList(List<Company> companyList, FindCallback<Activity> callback, boolean fromCache, boolean socketStatus, Context context) {
        CachedParseQuery<Activity> query = new CachedParseQuery(Activity.class, socketStatus, context);
        query.whereContainedIn("company", companyList);
        query.setLimit(2000);
        query.orderByAscending("createdAt");
        query.whereKeyDoesNotExistOrNull("archivedAt");
        query.include("clients");
        query.findInBackground("PinActivityOfCompanyList", fromCache, callback);
    }

    /**
     * "name" sorts case-insensitively and "createdAt" or null sorts oldest first. Any other value
     * leaves the order unchanged.
     */
    public List<Activity> sortActivities(List<Activity> activityList, String sortBy) {
        if (sortBy != null) {
            if (sortBy.equals("name"))
                compareActivitiesByName(activityList);
            else if (sortBy.equals("createdAt"))
                compareActivitiesByDate(activityList);
        } else {
            compareActivitiesByDate(activityList);
        }

        return activityList;
    }

    /**
     * Matches on company objectId, so every activity must have a company.
     */
    public List<Activity> filterActivitiesByCompanyId(List<Activity> activityList, Company company) {
        List<Activity> filterdActivities = new ArrayList<>();
        for (Activity activity : activityList) {
            if (activity.getCompany().getObjectId().equals(company.getObjectId())) {
                filterdActivities.add(activity);
            }
        }
        return filterdActivities;
    }

    /**
     * Applies only to members who are not admins or owners, and only when there are mappings. Each
     * map is looked up by the person's objectId, and a mapping found replaces the list with its
     * allowed subset. A subset that would be empty is skipped, so the list never narrows to
     * nothing, and later maps narrow the result of earlier ones.
     */
    public List<Activity> filterActivitiesForAssociatedMembers(List<Activity> activitiesList, List<Map<String, PersonActivityMapping>> macthedActivitiesForAssociateMembers, Person person) {
        if (!macthedActivitiesForAssociateMembers.isEmpty() && !person.getUser().isAdminOrOwner()) {
            for (Map<String, PersonActivityMapping> filteredActivityMap : macthedActivitiesForAssociateMembers) {
                PersonActivityMapping allowedClientActivityMapping = filteredActivityMap.get(person.getObjectId());
                if (allowedClientActivityMapping != null && !allowedClientActivityMapping.getAllowedActivities(activitiesList).isEmpty()) {
                    activitiesList = allowedClientActivityMapping.getAllowedActivities(activitiesList);
                }
            }
        }
        return activitiesList;
    }

    private void compareActivitiesByName(List<Activity> coolList) {
        Collections.sort(coolList, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    private void compareActivitiesByDate(List<Activity> coolList) {
        Collections.sort(coolList, (a, b) -> a.getCreatedAt().compareTo(b.getCreatedAt()));
    }
}
