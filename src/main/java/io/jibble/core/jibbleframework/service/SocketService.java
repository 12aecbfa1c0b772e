/*
 * Keeps one socket.io connection for the user's teams and turns incoming server messages into
 * event-bus events. connectWithUser closes any previous socket, builds the connection query,
 * registers every handler and only then connects, so no message arrives before its listener
 * exists. Added and status messages are parsed into TimeEntry objects, checked against the static
 * policy flags in TabBarPresenter, have related objects fetched and are then posted. The check
 * reads PersonService's static current person, so findPerson must have succeeded before such
 * messages arrive.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.domain.SocketTimeEntryEvent;
import io.jibble.core.jibbleframework.domain.TeamMemberStatusChangedEvent;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.helpers.JsonToParseObjectParser;
import io.jibble.core.jibbleframework.presenters.TabBarPresenter;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService {

    private Socket socket = null;
    private JsonToParseObjectParser jsonToParseObjectParser = new JsonToParseObjectParser();
    public EventBusService eventBusService = new EventBusService();
    public TimeEntryService timeEntryService = new TimeEntryService();
    public PersonService personService = new PersonService();

    private IO.Options createConnectionOptionWithUserAndCompany(User currentUser, List<? extends Company> companyArray){
        IO.Options options = new IO.Options();
        // forceNew makes socket.io open a fresh connection instead of reusing a cached manager for
        // the same URL.
        options.forceNew = true;
        // For companies with ids A and B the query becomes "teamId=A-B&sessionId=" followed by the
        // user's session token.
        options.query = "teamId=" + createTeamIdsString(companyArray) + "&sessionId=" + currentUser.getSessionToken();
        return options;
    }

    private String createTeamIdsString(List<? extends Company> companyArray){
        StringBuilder returnStr = new StringBuilder();
        for(int i = 0; i< companyArray.size(); i++) {
            returnStr.append(companyArray.get(i).getObjectId());
            // The separator is skipped after the last id, so a single company gives just its id
            // and an empty list gives an empty string.
            if(i != companyArray.size() -1){
                returnStr.append("-");
            }
        }
        return returnStr.toString();
    }

    //Checks whether we can fetch the timeEntry or not with our policies power-ups
    private boolean isTimeEntryAllowedToFetch(String teamMemberLoggedInObjectId, String timeEntryOwnerObjectId){

        // A missing id on either side denies the entry and the user's own entries are allowed;
        // another member's entry is allowed only when neither viewing nor editing is restricted,
        // so with viewing restricted, p1 is refused an entry owned by p2.
        if(teamMemberLoggedInObjectId == null){
            return false;
        }else if(timeEntryOwnerObjectId == null){
            return false;
        }else if(teamMemberLoggedInObjectId.equals(timeEntryOwnerObjectId)){
            return true;
        }else if(!TabBarPresenter.policiesPowerupRestrictActionLogViewing && !TabBarPresenter.policiesPowerupRestrictActionLogEditing){
            return true;
        }else{
            return false;
        }
    }

    private void sendNotificationEvents(TimeEntry timeEntry, String serverTimeEntryId, Context context){
        // Two events per added entry: a plain added signal, then a saved event carrying the entry
        // and its server object id.
        this.eventBusService.postNewEvent(EventBusEventType.NEW_TIME_ENTRY_ADDED);
        this.eventBusService.postNewEvent(new SocketTimeEntryEvent(EventBusEventType.TIME_ENTRY_SAVED, timeEntry, serverTimeEntryId));
    }


    public void connectWithUser(User user, List<? extends Company> teamArray, String socketEndPoint, final Context context){
        // Any existing connection is closed first, even when the new arguments are rejected, so a
        // call with no user or no teams leaves the service disconnected.
        disconnect();
        if(user == null || teamArray == null || teamArray.size() == 0){
            return;
        }
        socket = this.createSocket(socketEndPoint, createConnectionOptionWithUserAndCompany(user, teamArray));
        setupConnectEvent();
        setupDisconnectEvent();
        setupEntryAddedEvent(context);
        setupEntryDeletedEvent();
        setupEntryUpdatedEvent();
        setupTeamMemberStatusEvent();
        socket.connect();
    }

    public Socket createSocket(String url, IO.Options connectionsOptions){
        try {
            // A malformed URL is printed, and the field is returned unchanged.
            socket = IO.socket(url, connectionsOptions);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return socket;
    }

    public void disconnect(){
        if(socket == null){
            return;
        }
        socket.disconnect();
        // Clearing the field makes isConnected report false and lets the next connectWithUser
        // start clean.
        socket = null;
    }

    public boolean isConnected(){
        if(socket == null){
            return false;
        }
        return this.socket.connected();
    }

    private void setupConnectEvent(){
        socket.on(Socket.EVENT_CONNECT, objects -> {
        });
    }

    private void setupDisconnectEvent(){
        socket.on(Socket.EVENT_DISCONNECT, objects -> {
        });
    }

    private void setupEntryAddedEvent(final Context context){
        socket.on("server.timeEntry.add", objects -> {
            // The first argument is expected to be a JSONObject holding a payload object whose
            // objectId is the server's id for the entry.
            JSONObject incomingMessage = (JSONObject) objects[0];

            String teamMemberLoggedInObjectId = personService.getCurrentPerson().getObjectId();
            try {
                JSONObject messagePayload = incomingMessage.getJSONObject("payload");
                String serverTimeEntryId = messagePayload.getString("objectId");
                TimeEntry timeEntry = jsonToParseObjectParser.parseTimeEntry(messagePayload);

                String timeEntryOwnerObjectId = null;
                if(timeEntry.getPerson() != null){
                    timeEntryOwnerObjectId = timeEntry.getPerson().getObjectId();
                }

                // The check runs before any fetch, so a denied entry causes no network calls and
                // no events.
                if(!isTimeEntryAllowedToFetch(teamMemberLoggedInObjectId, timeEntryOwnerObjectId)){
                    return;
                }

                if (timeEntry.getClient() != null) {
                    // fetchIfNeeded is synchronous, so these loads run on the thread delivering
                    // the socket message; a failure lands in the ParseException handler and no
                    // event is posted.
                    timeEntry.getClient().fetchIfNeeded();
                }
                if (timeEntry.getActivity() != null) {
                    timeEntry.getActivity().fetchIfNeeded();
                }
                if (timeEntry.getPerson() != null) {
                    timeEntry.getPerson().fetchIfNeeded();
                }

                sendNotificationEvents(timeEntry, serverTimeEntryId, context);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            }
        });
    }

    private void setupEntryDeletedEvent(){
        // The payload is ignored here and in the update handler; listeners only learn that some
        // entry changed.
        socket.on("server.timeEntry.delete", objects -> eventBusService.postNewEvent(EventBusEventType.TIME_ENTRY_DELETED));
    }

    private void setupEntryUpdatedEvent(){
        socket.on("server.timeEntry.update", objects -> eventBusService.postNewEvent(EventBusEventType.TIME_ENTRY_UPDATED));
    }

    private void setupTeamMemberStatusEvent(){
        socket.on("server.teamMember.status", objects -> {
            JSONObject incomingMessage = (JSONObject) objects[0];

            String teamMemberLoggedInObjectId = personService.getCurrentPerson().getObjectId();
            try {
                JSONObject messagePayload = incomingMessage.getJSONObject("payload");
                String companyObjectId = messagePayload.getString("companyId");
                String teamMemberObjectId = messagePayload.getString("teamMemberId");
                // lastTimeEntry must be present as an object; if it or either id is missing,
                // getJSONObject or getString throws and the message is dropped after the error is
                // printed.
                JSONObject timeEntryObject = messagePayload.getJSONObject("lastTimeEntry");
                TimeEntry timeEntry = jsonToParseObjectParser.parseTimeEntry(timeEntryObject);

                String timeEntryOwnerObjectId = null;
                if(timeEntry.getPerson() != null){
                    timeEntryOwnerObjectId = timeEntry.getPerson().getObjectId();
                }

                if(!isTimeEntryAllowedToFetch(teamMemberLoggedInObjectId, timeEntryOwnerObjectId)){
                    return;
                }
                if (timeEntry.getClient() != null) {
                    timeEntry.getClient().fetchIfNeeded();
                }
                if (timeEntry.getActivity() != null) {
                    timeEntry.getActivity().fetchIfNeeded();
                }
                if (timeEntry.getPerson() != null) {
                    timeEntry.getPerson().fetchIfNeeded();
                }

                // Carries the parsed entry plus the company and team member ids from the payload.
                TeamMemberStatusChangedEvent statusChangedEvent = new TeamMemberStatusChangedEvent(EventBusEventType.TEAM_MEMBER_STATUS_CHANGED, timeEntry, companyObjectId, teamMemberObjectId);
                this.eventBusService.postNewEvent(statusChangedEvent);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        });
    }
}
