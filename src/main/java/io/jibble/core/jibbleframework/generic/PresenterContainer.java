/*
 * Holds items grouped into sections and keeps parallel header and footer lists, with one
 * JSONObject.NULL placeholder per section. Counts and first-section lookups return 0 or null for
 * requests past the end instead of throwing.
 */
package io.jibble.core.jibbleframework.generic;

import java.util.ArrayList;

import org.json.JSONObject;

public class PresenterContainer {

    private ArrayList<Object> sectionArray = new ArrayList<>();
    private ArrayList<Object> headerArray = new ArrayList<>();
    private ArrayList<Object> footerArray = new ArrayList<>();


    public PresenterContainer(ArrayList<Object> array) {
        this();

        appendSectionWithItemArray(array);
    }

    public PresenterContainer() {

    }

    public void appendSectionWithItemArray(ArrayList<Object> array) {

        // A null array still takes a section slot, marked JSONObject.NULL, so section indices stay
        // aligned with headers and footers.
        if (array != null) {
            sectionArray.add(array);
        }
        else {
            sectionArray.add(JSONObject.NULL);
        }

        headerArray.add(JSONObject.NULL);
        footerArray.add(JSONObject.NULL);
    }


    public Integer getNumberOfItemsInSection(int section) {

        if (getNumberOfSections() <= section) {
            return 0;
        }

        return ((ArrayList<Object>) sectionArray.get(section)).size();
    }

    public Integer getNumberOfItemsInFirstSection() {

        return getNumberOfItemsInSection(0);
    }

    public Integer getNumberOfSections() {

        return sectionArray.size();
    }

    public Object presenterAtFirstSection(int index) {

        // Example: with one section of three items, index 3 returns null while index 2 returns the
        // last item.
        if (getNumberOfSections() == 0 || index >= getNumberOfItemsInSection(0)) {
            return null;
        }

        return ((ArrayList<Object>)sectionArray.get(0)).get(index);
    }
}
