/*
 * Wraps user-account operations over the Parse SDK, a cloud-function wrapper and a Retrofit API:
 * login and logout, sign-up, session restore, password reset, and edits to fields of the signed-in
 * user. Most methods start an asynchronous call and pass its result straight to the caller's
 * callback. The field-update methods first fetch the user record by objectId, change fields and
 * then save, sending a fetch error to the callback instead. The constructor creates the three
 * collaborators, so each UserService has its own.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.service.networking.ExistingUserTokenServiceApi;
import io.jibble.core.jibbleframework.service.networking.RetrofitProvider;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserService {

    private static final String OBJECT_ID = "objectId";
    private static final String SIGNED_UP_VIA_ANDROID = "android";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String LOG_IN_USER_METHOD = "logInUser";
    /**
     * Public and non-final; getExistingUserTokenServiceApi reads it on every token request, so
     * changing it redirects later requests.
     */
    public static String PRODUCTION_API_BASE_URL = "https://api.service.example";
    private static final String SIGN_UP_AND_ACCEPT_JOIN_TEAM_INVITE_METHOD = "signUpAndAcceptJoinTeamInvite";
    private static final String DISABLE_TRACKING_USAGE = "disableTrackingUsage";
    private static final String REFERRER = "referrer";

    private PushNotificationService pushNotificationService;
    private ParseCloudCallWrapper parseCloudCallWrapper;
    private RetrofitProvider retrofitProvider;

    public UserService() {

        this.parseCloudCallWrapper = new ParseCloudCallWrapper();
        this.pushNotificationService = new PushNotificationService();
        this.retrofitProvider = new RetrofitProvider();
    }

    public void getUserInBackground(GetCallback<ParseUser> callback) {

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Requires a signed-in user; the objectId comes from getCurrentUser() before the query is
        // sent.
        query.whereEqualTo(OBJECT_ID, this.getCurrentUser().getObjectId());
        query.getFirstInBackground(callback);
    }

    public void logOut() {

        // Clears the push-notification user id, then ends the Parse session.
        this.pushNotificationService.removeUserId();
        ParseUser.logOut();
    }

    public void login(String email, String password, LogInCallback callback) {

        ParseUser.logInInBackground(email, password, callback);
    }

    public void signUp(String firstName,
                       String lastName,
                       String email,
                       String password,
                       int signupScreenValueNo,
                       String timezoneID,
                       SingleResultErrorCallback<User> callback) {

        User newUser = new User(firstName, lastName, email, password);
        newUser.setTimezoneID(timezoneID);
        newUser.setSignedUpVia(SIGNED_UP_VIA_ANDROID);

        // On failure the callback still receives newUser together with e, so callers must check e.
        // A null callback just skips the notification.
        newUser.signUpInBackground(e -> {

            if (callback != null) {

                callback.done(newUser, e);
            }
        });
    }

    public void updateUser(String objectId, String firstName, String lastName, SaveCallback completion) {

        ParseQuery query = ParseUser.getQuery();
        query.whereEqualTo(OBJECT_ID, objectId);
        query.getFirstInBackground((GetCallback<ParseUser>) (user, e) -> {

            if (e == null) {

                // Only non-empty names are written, so an empty string leaves the stored value
                // unchanged. For example, ("id", "Ann", "") updates only firstName. A null name
                // would throw inside the callback.
                if (!firstName.isEmpty()) {
                    user.put(FIRST_NAME, firstName);
                }

                if (!lastName.isEmpty()) {
                    user.put(LAST_NAME, lastName);
                }

                user.saveInBackground(completion);
            } else if (completion != null) {

                completion.done(e);
            }
        });
    }

    /**
     * Logs in through the cloud function rather than ParseUser.logInInBackground. The callback
     * must be non-null, and it gets the user with e, or null with e.
     */
    public void login(String email, String password, Context context, SingleResultErrorCallback<ParseUser> callback) {

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("username", email);
        parameters.put("password", password);

        this.parseCloudCallWrapper.callFunctionInBackground(LOG_IN_USER_METHOD, parameters, (FunctionCallback<ParseUser>) (user, e) -> {

            if (user != null) {

                callback.done(user, e);

            } else {

                callback.done(null, e);
            }

        }, context);
    }

    private ExistingUserTokenServiceApi getExistingUserTokenServiceApi() {

        // Builds the API from the provider with the current base URL on every request.
        return retrofitProvider.provideRetrofit(PRODUCTION_API_BASE_URL).create(ExistingUserTokenServiceApi.class);
    }

    public void existingUserTokenRequest(String email, Callback<String> callback) {

        Call<String> request = this.getExistingUserTokenServiceApi().postToken(email);
        // Forwards both outcomes unchanged, so the callback passed in must be non-null.
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                callback.onFailure(call, t);
            }
        });
    }

    public User getCurrentUser() {

        return User.getCurrentUser();
    }

    public void loginWithSessionToken(String sessionToken, LogInCallback logInCallback) {

        // Makes the session identified by the token the current Parse user.
        ParseUser.becomeInBackground(sessionToken, logInCallback);
    }

    public void resetPassword(String email, RequestPasswordResetCallback callback) {

        ParseUser.requestPasswordResetInBackground(email, callback);
    }

    public void saveCurrentUserAsync(ParseUser user, LogInCallback callback) {

        // Reuses the given user's session token, so the user must already hold a session.
        ParseUser.becomeInBackground(user.getSessionToken(), callback);
    }

    public void signUpAndAcceptJoinTeamInvite(HashMap<String, Object> parameters, SingleResultErrorCallback<ParseUser> callback, Context context) {

        // Same pattern as the cloud login; the parameters map goes to the cloud function as given.
        this.parseCloudCallWrapper.callFunctionInBackground(SIGN_UP_AND_ACCEPT_JOIN_TEAM_INVITE_METHOD, parameters, (FunctionCallback<ParseUser>) (user, e) -> {

            if (user != null) {

                callback.done(user, e);

            } else {

                callback.done(null, e);
            }
        }, context);
    }

    public void updateUserDataTrackingField(boolean trackingEnabled, SaveCallback saveCallback) {

        // Fetches the current user's record, sets the flag and saves. A fetch error reaches
        // saveCallback only when it is non-null.
        this.getUserInBackground((user, e) -> {

            if (e == null) {

                user.put(DISABLE_TRACKING_USAGE, trackingEnabled);
                user.saveInBackground(saveCallback);
            } else if (saveCallback != null) {

                saveCallback.done(e);
            }
        });
    }

    public void updateUserReferrerField(String referralText, SaveCallback saveCallback) {

        // Same fetch-modify-save pattern as updateUserDataTrackingField, writing the referral
        // text.
        this.getUserInBackground((user, e) -> {

            if (e == null) {

                user.put(REFERRER, referralText);
                user.saveInBackground(saveCallback);
            } else if (saveCallback != null) {

                saveCallback.done(e);
            }
        });
    }
}
