/*
 * Starts a team member report and fetches report results through two cloud functions, passing each
 * outcome to a SingleResultErrorCallback.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.User;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ReportService{

    private ParseCloudCallWrapper parseCloudCallWrapper = new ParseCloudCallWrapper();


    public ReportService() {
    }

    public void fetchReportResult(String reportID, final SingleResultErrorCallback<Map<String, Object>> singleResultErrorCallback, Context context){
        Map<String, Object> params = new HashMap<>();
        params.put("jobId", reportID);

        // The callback gets the result map when one is returned, otherwise null together with the
        // call's error.
        parseCloudCallWrapper.callFunctionInBackground("fetchReportResult", params, (FunctionCallback<Map<String, Object>>) (report, e) -> {
            if(report != null){
                singleResultErrorCallback.done(report, e);
            }else{
                singleResultErrorCallback.done(null, e);
            }

        }, context);
    }

    public void startTeamMemberReport(Person person, String reportTypeStr, String dateStr, final SingleResultErrorCallback<Object> singleResultErrorCallback, Context context){
        User user = null;
        if (person.getUser()!=null) {
            user = person.getUser();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("teamMemberId", person.getObjectId());
        // The values are sent as given: reportTypeStr under "from" and dateStr under "to".
        params.put("from", reportTypeStr);
        params.put("to", dateStr);
        // The user's timezone is used only when a user exists, has a timezone key and its ID is
        // non-empty; otherwise the device zone is sent, so a person without a user gets
        // TimeZone.getDefault().getID().
        if (user != null && user.has("timezone") && user.getTimezoneID() != null && user.getTimezoneID().length() != 0){
            params.put("tz", user.getTimezoneID());
        }else{
            params.put("tz", TimeZone.getDefault().getID());
        }

        parseCloudCallWrapper.callFunctionInBackground("startTeamMemberReport", params, (reportID, e) -> {
            // Whatever the function returns is passed on unchanged as the callback's result.
            if (reportID != null) {
                singleResultErrorCallback.done(reportID, e);
            } else {
               singleResultErrorCallback.done(null, e);
            }
        }, context);
    }

}
