/*
 * Turns org.json objects and arrays into Parse objects of a named class through
 * ParseJSON.fromJSON. Before decoding, every JSON object goes through fixNullFields, which edits
 * the caller's object in place and returns that same instance. A null array gives an empty list. A
 * null object gives null.
 */
package io.jibble.core.jibbleframework.helpers

import com.parse.ParseJSON
import com.parse.ParseObject
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashSet

class ParseObjectDecoder {

    private fun createSelectedKeys(jsonObject: JSONObject?): Set<String> {
        if (jsonObject == null) {
            return LinkedHashSet()
        }
        val keys = jsonObject.keys()
        val set: MutableSet<String> = LinkedHashSet<String>()
        while (keys.hasNext()) {
            val current = keys.next()
            if (jsonObject.opt(current) != null) {
                set.add(current)
            }
        }
        return set
    }

    // puts an empty JSON object in place of every key that has no value
    private fun fixNullFields(jsonObject: JSONObject?): JSONObject {
        // A null input becomes a new empty object, so fromJSON never receives null from this path.
        if (jsonObject == null) {
            return JSONObject()
        }
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val current = keys.next()
            if (jsonObject.opt(current) == null) {
                jsonObject.put(current, JSONObject())
            }
        }
        return jsonObject
    }

    /**
     * Keeps array order, one decoded object per element. getJSONObject throws if an element is not
     * a JSON object, and that ends the whole conversion.
     */
    fun <T : ParseObject?> convertJsonArrayToParseObjectArray(array: JSONArray?, className: String): List<T> {
        val parseObjectList: MutableList<T> = ArrayList<T>()
        if (array == null) {
            return parseObjectList
        }
        val count = array.length()
        for (i in 0 until count) {
            val current = array.getJSONObject(i)
            val decodedObject: T = ParseJSON.fromJSON(fixNullFields(current), className)
            parseObjectList.add(decodedObject)
        }
        return parseObjectList
    }

    fun <T : ParseObject?> convertJsonObjectToParseObject(jsonObject: JSONObject?, className: String): T? {
        if (jsonObject == null) {
            return null
        }
        return ParseJSON.fromJSON(fixNullFields(jsonObject), className)
    }
}
