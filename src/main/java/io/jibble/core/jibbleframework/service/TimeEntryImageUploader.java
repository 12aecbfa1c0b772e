/*
 * Uploads time entries that exist only in the local pin store, then uploads the image files queued
 * for them. The public uploadLocalTimeEntries returns when there is no current company; otherwise
 * a static flag guarded by a static lock lets only one run proceed at a time across all instances.
 * The run fetches entries that have no createdAt, then on a new thread saves them one after
 * another, then uploads every file in the uploads directory one after another. Each item runs on
 * its own thread while the run thread waits on a DispatchGroup, and the flag is cleared after both
 * phases. A successful save moves the entry's image into the upload queue, clears its upload log
 * record and posts a notification; other failures are written to the upload log.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.UploadLogEntry;
import io.jibble.core.jibbleframework.helpers.DateTimeHelper;
import io.jibble.core.jibbleframework.helpers.DispatchGroup;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TimeEntryImageUploader {
    public static final String SNAPS_PATH = "snaps";

    private static final Object lock = new Object();
    /**
     * Static, so it is shared by every instance; it is read and written only while holding lock,
     * and it stays true from the start of a run until both upload phases have finished.
     */
    private static boolean isUploading;
    public LocalFileService localFileService;
    public TimeEntryService timeEntryService;
    public ParseFileService parseFileService;
    public CompanyService companyService;
    public NotificationService notificationService;
    public UploadLogService uploadLogService;
    public ParseCache parseCache;

    public TimeEntryImageUploader() {
        this.localFileService = new LocalFileService();
        this.timeEntryService = new TimeEntryService();
        this.parseFileService = new ParseFileService();
        this.companyService = new CompanyService();
        this.notificationService = new NotificationService();
        this.uploadLogService = new UploadLogService();
        this.parseCache = new ParseCache();
    }

    /**
     * Moves the entry's captured image into the upload queue. A null or empty local path, or an
     * image that fails to load, leaves nothing queued. If saving the copy throws IOException, the
     * original file is kept because its deletion comes after the save.
     */
    private void addToUploadQueueImageWithTimeEntry(TimeEntry timeEntry, Context context) {
        if (timeEntry.getImageLocalPath() == null || timeEntry.getImageLocalPath().length() == 0) {
            return;
        }

        Bitmap image = localFileService.loadFromDocs(timeEntry.getImageLocalPath(), context);
        if (image == null) {
            return;
        }

        // The upload step later splits this path on "/" and uses the second part as the file name,
        // so "uploads/abc123" is sent as "abc123", the entry's objectId.
        String filePath = "uploads/" + timeEntry.getObjectId();
        try {
            localFileService.saveToDocsImage(image, filePath, context);
            localFileService.deleteFileAtPath(timeEntry.getImageLocalPath(), context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops every upload log record with this entry's timestamp; a ParseException is printed and
     * not passed on.
     */
    private void removeFromUploadErrorLogTimeEntry(TimeEntry timeEntry) {
        try {
            uploadLogService.removeLogEntryWithTimeStamp(timeEntry.getTimestamp());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the failed save's code and localized message under the entry's timestamp;
     * saveLogEntry first removes any older record with the same timestamp.
     */
    private void saveTimeEntryToErrorLog(TimeEntry timeEntry, ParseException error) {
        UploadLogEntry uploadLogEntry = new UploadLogEntry();
        uploadLogEntry.setTimeStamp(timeEntry.getTimestamp());
        uploadLogEntry.setCode(error.getCode());
        uploadLogEntry.setText(error.getLocalizedMessage());

        try {
            uploadLogService.saveLogEntry(uploadLogEntry);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void sendTimeEntryImageUploadedNotification(Context context) {
        notificationService.post("TimeEntryImageUploadedNotification", context);
    }

    private void sendTimeEntryUpdateNotification(TimeEntry timeEntry, Context context) {
        notificationService.post("TimeEntryUploadedNotification", "timeEntry.entry.uploaded", timeEntry, context);
    }

    /**
     * The check and the set happen inside one synchronized block, so two callers cannot both see
     * false and start overlapping runs.
     */
    private void loadLocalTimeEntriesUploadWithImages(Context context) {
        synchronized (lock) {
            if (isUploading) {
                return;
            }
            isUploading = true;
        }

        // The callback's error argument is not checked. The work moves to a new thread because
        // both phases block on waitGroup for every item.
        timeEntryService.notSavedTimeEntryList((objects, e) -> new Thread(() -> {
            uploadLocalTimeEntries(objects, context);
            uploadTimeEntryImages(context);

            synchronized (lock) {
                isUploading = false;
            }
        }).start());
    }

    /**
     * Every exit path calls group.leave exactly once, so the waiting loop is released without
     * running into its timeout.
     */
    private void uploadImageWithPath(String path, DispatchGroup group, Context context) {
        // An empty path, or one without a "/", cannot yield a file name at index 1, so the file is
        // deleted without being uploaded.
        if (path.length() == 0 || !path.contains("/")) {
            localFileService.deleteFileAtPath(path, context);
            group.leave();
            return;
        }

        // Starts empty so that a failed read falls into the empty-data branch below, and the
        // unreadable file is deleted.
        byte[] imageData = new byte[]{};
        try {
            imageData = localFileService.loadFileByteArray(path, context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] fileNameParts = path.split("/");
        String fileName = fileNameParts[1];

        if (imageData.length == 0 || fileName.length() == 0) {
            localFileService.deleteFileAtPath(path, context);
            group.leave();
            return;
        }

        // If the upload fails, the file stays in the uploads directory and is tried again on the
        // next run. Only a successful upload deletes it.
        timeEntryService.uploadTimeEntryImage(imageData, fileName, (result, error) -> {
            if (error != null) {
                error.printStackTrace();
            } else {
                sendTimeEntryImageUploadedNotification(context);
                localFileService.deleteFileAtPath(path, context);
            }

            group.leave();
        }, context);
    }

    /**
     * imagePending is true only when the entry has a non-empty local image path; null and "" both
     * give false.
     */
    private void uploadTimeEntry(TimeEntry timeEntry, DispatchGroup group, Context context) {
        if (timeEntry.getImageLocalPath() != null) {
            timeEntry.setImagePending(timeEntry.getImageLocalPath().length() > 0);
        } else {
            timeEntry.setImagePending(false);
        }

        timeEntryService.saveTimeEntry(timeEntry, e -> {
            // For codes 137 and -1 the entry is unpinned, so the unsaved-entries query no longer
            // returns it.
            if (e != null && skipThisError(e.getCode())) {
                timeEntryService.unpinTimeEntry(timeEntry);
            }

            // After any save error, an entry is unpinned when DateTimeHelper.dayDifference reports
            // more than 7 days between its date and now and it is not marked isOfflineMeta. For
            // example, a result of 10 removes it from retry.
            if (e != null && timeEntry.getDate() != null) {
                if (DateTimeHelper.dayDifference(timeEntry.getDate(), new Date()) > 7 && !timeEntry.isOfflineMeta()) {
                    timeEntryService.unpinTimeEntry(timeEntry);
                }
            }

            // Codes 137 and -1 take the else branch together with successful saves, so they queue
            // the image, clear the log and notify instead of being logged.
            if (e != null && !skipThisError(e.getCode())) {
                saveTimeEntryToErrorLog(timeEntry, e);

            } else {
                addToUploadQueueImageWithTimeEntry(timeEntry, context);
                removeFromUploadErrorLogTimeEntry(timeEntry);
                sendTimeEntryUpdateNotification(timeEntry, context);
            }

            group.leave();
        }, context);
    }

    /**
     * Files are handled strictly one after another, and a 60000 ms timeout is passed to waitGroup
     * for each file.
     */
    private void uploadTimeEntryImages(Context context) {
        List<String> paths = localFileService.getImagePathListInUploadsDir(context);
        for (String path : paths) {
            DispatchGroup dispatchGroup = new DispatchGroup();
            // Entered before the thread starts, so the wait below cannot return before it runs.
            dispatchGroup.enter();
            new Thread(() -> uploadImageWithPath(path, dispatchGroup, context)).start();
            dispatchGroup.waitGroup(60000L);
        }
    }

    /**
     * Public entry point. A null or empty company list returns without touching the flag or
     * starting any work.
     */
    public void uploadLocalTimeEntries(Context context) {
        if (companyService.getCurrentCompanyArray() == null || companyService.getCurrentCompanyArray()
                .size() == 0) {
            return;
        }
        loadLocalTimeEntriesUploadWithImages(context);
    }

    /**
     * Saves entries in the order the query returned them, newest date first. Each save gets its
     * own group and a 60000 ms wait before the next one starts.
     */
    private void uploadLocalTimeEntries(List<TimeEntry> objects, Context context) {
        Iterator<TimeEntry> iterator = objects.iterator();
        while (iterator.hasNext()) {
            TimeEntry object = iterator.next();

            // Lock each upload process
            DispatchGroup dispatchGroup = new DispatchGroup();
            dispatchGroup.enter();
            new Thread(() -> uploadTimeEntry(object, dispatchGroup, context)).start();
            dispatchGroup.waitGroup(60000L);
        }
    }

    /**
     * Codes for which a failed save is treated like a success: the entry is unpinned and nothing
     * is written to the upload log.
     */
    private boolean skipThisError(int code) {
        return code == 137 || code == -1;
    }
}
