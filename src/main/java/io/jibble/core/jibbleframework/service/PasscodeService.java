/*
 * Asks the sendPasscode cloud function to deliver a team member's passcode by email or by SMS. The
 * call goes through ParseCloudCallWrapper, so session-expiry codes also post its notification.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Person;

import java.util.HashMap;

public class PasscodeService {

    private ParseCloudCallWrapper parseCloudCallWrapper;

    public PasscodeService() {
        parseCloudCallWrapper = new ParseCloudCallWrapper();
    }

    /**
     * Sends teamMemberId as the person's objectId and sendVia as "email". person must be non-null
     * because getObjectId is called on it directly. The cloud function's result object is not
     * used.
     */
    public void recoverPasscodeUsingEmail(Person person, final SingleResultErrorCallback<Boolean> callback, Context context) {
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("teamMemberId", person.getObjectId());
        parameters.put("sendVia", "email");

        parseCloudCallWrapper.callFunctionInBackground("sendPasscode", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                callback.done(e != null, e);
            }
        }, context);
    }

    /**
     * Identical to the email variant except that sendVia is "sms".
     */
    public void recoverPasscodeUsingSMS(Person person, final SingleResultErrorCallback<Boolean> callback, Context context) {
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("teamMemberId", person.getObjectId());
        parameters.put("sendVia", "sms");

        parseCloudCallWrapper.callFunctionInBackground("sendPasscode", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                callback.done(e != null, e);
            }
        }, context);
    }
}
