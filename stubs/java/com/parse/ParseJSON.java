package com.parse;

import org.json.JSONObject;

/**
 * Stand-in for the public JSON decoding of later Parse Android SDKs (ParseDecoder.get() and
 * ParseObject.fromJSON), which the served SDK 1.17.3 keeps package-private.
 */
public final class ParseJSON {

    private ParseJSON() {
    }

    public static <T extends ParseObject> T fromJSON(JSONObject json, String className) {
        return ParseObject.fromJSON(json, className, ParseDecoder.get());
    }
}
