package io.jibble.core.jibbleframework.helpers;

import java.util.ArrayList;

import org.json.JSONArray;

public class JSONArrayHelper<T> {

    /**
     * Copies the elements into a list, cast to T unchecked; a null array gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<T> getArrayListFromJSONArray(JSONArray array) {
        ArrayList<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // No runtime cast check happens here. JSON null entries come out as JSONObject.NULL,
            // and a wrong T fails only where the element is used.
            list.add((T) array.opt(i));
        }
        return list;
    }
}
