/*
 * Runs the sign-up form. signUp validates the four fields and shows the first rule that fails
 * through the UI; otherwise it sends the account, with the device time zone, to UserService. On
 * success it links the new user id to push notifications and crash reporting, shows the first-time
 * screen, stores a password hash locally and records a Google Analytics event. On error it shows a
 * connection error. Analytics calls do nothing until initializeGoogleAnalytics has produced a
 * tracker.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.interfaces.SignUpUI;
import io.jibble.core.jibbleframework.service.AnalyticsService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.PushNotificationService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.HashMap;
import java.util.TimeZone;

public class SignUpPresenter {
    public UserService userService = new UserService();

    public AnalyticsService analyticsService = new AnalyticsService();
    /**
     * Null until initializeGoogleAnalytics runs; every analytics call checks it first.
     */
    public Tracker gaTracker;

	public Context context;
    public UserDefaults userDefaults = new UserDefaults();
    public CrashAnalyticsService crashService = new CrashAnalyticsService();

    public PushNotificationService pushNotificationService = new PushNotificationService();

    public SignUpUI UI;

    public SignUpPresenter(Context c) {
        this.context = c;

    }

    public void setInvitedMemberInfo(HashMap<String, Object> invitedMemberInfo) {

    }

    public void loadData() {

    }

    private void trackGAScreen() {
        if (gaTracker!=null) {
            analyticsService.sendGAScreen(gaTracker, "Sign Up Screen");
        }
    }

    /**
     * Fetches the tracker for the given resource and at once records the sign-up screen view.
     */
    public void initializeGoogleAnalytics(int resourceForInt) {
        gaTracker = analyticsService.getDefaultGATracker(resourceForInt, context);

        trackGAScreen();

    }

    public void sendGAEvent(String eventCategory, String eventAction, String eventLabel, long eventValue) {

        if (gaTracker!=null) {
            analyticsService.sendGAEvent(gaTracker, eventCategory, eventAction, eventLabel, eventValue);
        }
    }
	
	public void signUp(String email, String firstName, String lastName, String password){
        // The lowercased email goes to the server, while the email as typed is what gets stored in
        // UserDefaults below.
        String lowerCaseEmail = email.toLowerCase();

        if (!validate(email, firstName, lastName, password)) {
            return;
        }
		
        userDefaults.setUserEmail(email, this.context);

        UI.showLoadIndicator();


        // getRawOffset leaves out daylight saving; UTC+5:30 gives 19,800,000 ms, which is 330
        // minutes.
        TimeZone tz = java.util.TimeZone.getDefault();
        // raw offset in minutes
        int minutes = tz.getRawOffset()/(1000*60);
        String olsonName = tz.getID();

        userService.signUp(lowerCaseEmail, password, firstName, lastName, minutes, olsonName, (User userObject, ParseException e) -> {
                // The loader is hidden first, so it goes away on both success and error.
                UI.hideLoadIndicator();

                if (e != null) {
                    UI.showConnectionError(e);
                } else {

                    //Successful sign-up!
                    if (userObject!=null) {
                        // Push and crash reporting are linked only when the returned user has an
                        // object id.
                        if (userObject.getObjectId()!=null) {
                            pushNotificationService.setUserId(userObject.getObjectId());
                            crashService.setUser(userObject.getObjectId(), lowerCaseEmail);
                        }
                    }

                    UI.showFirstTimeScreen();

                    userDefaults.setPasswordHash(password, context);

                    sendGAEvent("major_events", "completed", "sign_up", 0);
                }
        });
		
	}


	public void login() {
		UI.showLogin();
	}
    public boolean validate(String email, String firstName, String lastName, String password) {
        // && short-circuits, so checking stops at the first failure and only that message is
        // shown, in the order email, first name, last name, password.
        boolean validateInputs = (validateEmail(email)) && (validateFirstName(firstName)) && (validateLastName(lastName)) && (validatePassword(password));

        return validateInputs;
    }

    /**
     * Only presence and an "@" are checked, so "a@" passes.
     */
    private boolean validateEmail(String email)
    {
    	if (email.length()==0)
    	{
			UI.showValidationError("You must enter an email address");
            return false;
    	}
    	else if (email.contains("@")==false)
    	{
			UI.showValidationError("You must enter correct email address");
            return false;
    	}

        return true;
    }
    
    
    
    private boolean validateFirstName(String name)
    {
    	if (name.length()==0)
    	{
			UI.showValidationError("You must enter first name");
			return false;
    	}
    	return true;
    }

    private boolean validateLastName(String name)
    {
    	if (name.length()==0)
    	{
			UI.showValidationError("You must enter last name");
			return false;
    	}
    	return true;
    }
    
    /**
     * "abcdefg" (7 characters) fails and "abcdefgh" (8) passes.
     */
    private boolean validatePassword(String password)
    {
    	if (password.length()==0)
    	{
			UI.showValidationError("You must enter password");
			return false;
    	}
    	else if (password.length()<8)
    	{
			UI.showValidationError("Password must be at least 8 characters");
			return false;
    	}
    	
    	return true;
    }

    public Context getContext() {
        return context;
    }

    public void setUI(SignUpUI UI) {
        this.UI = UI;
    }
}
