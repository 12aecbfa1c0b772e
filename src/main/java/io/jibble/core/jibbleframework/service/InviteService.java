/*
 * Sends join-team requests and team invitations through cloud functions and reports each outcome
 * to a single-result callback.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Company;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteService {

    private ParseCloudCallWrapper parseCloudCallWrapper;

    public InviteService() {
        parseCloudCallWrapper = new ParseCloudCallWrapper();
    }

    public void requestInvite(String adminEmail, final SingleResultErrorCallback<Boolean> callback, Context context) {

        // Double-brace initialisation builds an anonymous HashMap subclass holding the email under
        // the key "email".
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("email", adminEmail);
        }};

        parseCloudCallWrapper.callFunctionInBackground("sendJoinTeamRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException error) {

                // The Boolean passed is true only when the cloud call returned an error, and the
                // error itself travels alongside it.
                callback.done(error != null, error);
            }
        }, context);
    }

    public void sendInvites(Company team, ArrayList<String> emailArray, final SingleResultErrorCallback<Boolean> callback, Context context) {

        // The team is identified by its objectId, and the whole email list is sent in one call
        // under "emails".
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("teamId", team.getObjectId());
            put("emails", emailArray);
        }};

        parseCloudCallWrapper.callFunctionInBackground("sendJoinTeamInvite", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException error) {

                // The same reporting rule as requestInvite applies: true only when the call
                // returned an error.
                callback.done(error != null, error);

            }
        }, context);
    }
}
