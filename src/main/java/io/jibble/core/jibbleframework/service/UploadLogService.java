/*
 * Stores upload error records by pinning them locally under "PinUploadLog", so they live only on
 * the device. Saving first removes matching timestamps, which keeps at most one record per
 * timestamp.
 */
package io.jibble.core.jibbleframework.service;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.jibble.core.jibbleframework.domain.UploadLogEntry;

import java.util.List;

/**
 * Represent Service class for error log  operations.
 */
public class UploadLogService {

    public UploadLogService() {

    }

    public void logEntryList(FindCallback<UploadLogEntry> findCallback) {
        ParseQuery<UploadLogEntry> query = new ParseQuery<>(UploadLogEntry.class);
        query.fromPin("PinUploadLog");
        query.findInBackground(findCallback);
    }

    /**
     * Blocking pin query. If nothing matches, nothing is removed; a failure in the find or in any
     * unpin is thrown as ParseException.
     */
    public void removeLogEntryWithTimeStamp(double timeStamp) throws ParseException {
        ParseQuery<UploadLogEntry> query = new ParseQuery<>(UploadLogEntry.class);
        query.fromPin("PinUploadLog");
        query.whereEqualTo("timestamp", timeStamp);

        List<UploadLogEntry> list = query.find();
        for (UploadLogEntry uploadLogEntry : list) {
            removeLogEntry(uploadLogEntry);
        }
    }

    /**
     * Unpins every record under the log pin; failures are printed and not passed on.
     */
    public void reset() {
        try {
            ParseObject.unpinAll("PinUploadLog");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes before pinning, so saving again with the same timestamp replaces the record instead
     * of adding a second one.
     */
    public void saveLogEntry(UploadLogEntry uploadLogEntry) throws ParseException {
        removeLogEntryWithTimeStamp(uploadLogEntry.getTimestamp());
        uploadLogEntry.pin("PinUploadLog");
    }

    private void removeLogEntry(UploadLogEntry uploadLogEntry) throws ParseException {
        uploadLogEntry.unpin("PinUploadLog");
    }
}
