/*
 * Thin wrapper over ParseCloud that runs cloud functions either blocking or in the background. In
 * the background form, two specific error codes also cause a SessionExpiredNotification to be
 * posted through NotificationService.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Map;

public class ParseCloudCallWrapper {

    private NotificationService notificationService;

    public ParseCloudCallWrapper() {
        notificationService = new NotificationService();
    }

    /**
     * Blocks until the function returns. Any ParseException propagates to the caller, and the
     * result is cast to T without a check.
     */
    public <T> T callFunction(String name, Map<String, ?> parameters) throws ParseException {
        return ParseCloud.callFunction(name, parameters);
    }

    public <T> void callFunctionInBackground(String name, Map<String, ?> parameters, final FunctionCallback<T> callback, final Context context) {
        ParseCloud.callFunctionInBackground(name, parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e != null) {
                    // For the two checked codes, the notification is posted first, and execution
                    // then falls through to the callback below. Every other error calls back and
                    // returns at once, so the callback runs exactly once per call.
                    if (e.getCode() == 1108 || e.getCode() == 209) {
                        notificationService.post("SessionExpiredNotification", context);
                    } else {
                        callback.done((T) o, e);
                        return;
                    }
                }
                callback.done((T) o, e);
            }
        });
    }
}
