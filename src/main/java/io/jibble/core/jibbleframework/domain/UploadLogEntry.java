/*
 * Maps a Parse "UploadLogEntry" record of a numeric code, a text and a double timestamp, each read
 * and written directly by key.
 */
package io.jibble.core.jibbleframework.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("UploadLogEntry")
public class UploadLogEntry extends ParseObject {
    public UploadLogEntry() {}
    /**
     * A missing code reads as 0.
     */
    public int getCode() {
        return getInt("code");
    }
    public String getText() {
        return getString("text");
    }
    public double getTimestamp() {
        return getDouble("timestamp");
    }
    public void setCode(int code) {
        put("code", code);
    }
    public void setText(String text) {
        put("text", text);
    }
    /**
     * Writes the same "timestamp" key that getTimestamp reads.
     */
    public void setTimeStamp(double timestamp) {
        put("timestamp", timestamp);
    }
}
