// Stand-in for io.intercom.android.sdk.Intercom (Intercom Android SDK). The support server cannot
// be reached here: the stand-in keeps the registered user, user hash and launcher visibility in
// memory, and the messenger opens nothing.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    public enum Visibility {
        VISIBLE, GONE
    }

    private static final Intercom client = new Intercom();

    private Registration registration;
    private boolean unidentifiedUser;
    private String userHash;
    private Visibility launcherVisibility = Visibility.GONE;

    private Intercom() {
    }

    /**
     * There is no server to connect to; the client is usable before and after this call.
     */
    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        this.unidentifiedUser = false;
    }

    public void registerUnidentifiedUser() {
        this.registration = null;
        this.unidentifiedUser = true;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void setLauncherVisibility(Visibility visibility) {
        this.launcherVisibility = visibility;
    }

    public void displayMessenger() {
        // No support server to open a conversation with.
    }

    public void logout() {
        this.registration = null;
        this.unidentifiedUser = false;
        this.userHash = null;
    }
}
