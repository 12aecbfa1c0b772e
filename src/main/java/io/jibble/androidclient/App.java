package io.jibble.androidclient;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;
import com.parse.ParseObject;

import io.jibble.core.jibbleframework.domain.ActionLog;
import io.jibble.core.jibbleframework.domain.Activity;
import io.jibble.core.jibbleframework.domain.Approval;
import io.jibble.core.jibbleframework.domain.Client;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.GeoFence;
import io.jibble.core.jibbleframework.domain.OfflineModeData;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PersonActivityMapping;
import io.jibble.core.jibbleframework.domain.PersonClientMapping;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.TimeEntryLog;
import io.jibble.core.jibbleframework.domain.UploadLogEntry;
import io.jibble.core.jibbleframework.domain.User;

/**
 * The application: sets up the Parse backend (server, app id and client key from the settings in
 * res/values/settings.xml) and gives the screens the application context.
 */
public class App extends Application {

    public static Context context;
    public static boolean ready;

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();

        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(Person.class);
        ParseObject.registerSubclass(Company.class);
        ParseObject.registerSubclass(Activity.class);
        ParseObject.registerSubclass(Client.class);
        ParseObject.registerSubclass(GeoFence.class);
        ParseObject.registerSubclass(PowerUp.class);
        ParseObject.registerSubclass(PowerUpArray.class);
        ParseObject.registerSubclass(TimeEntry.class);
        ParseObject.registerSubclass(TimeEntryLog.class);
        ParseObject.registerSubclass(ActionLog.class);
        ParseObject.registerSubclass(Approval.class);
        ParseObject.registerSubclass(UploadLogEntry.class);
        ParseObject.registerSubclass(OfflineModeData.class);
        ParseObject.registerSubclass(PersonActivityMapping.class);
        ParseObject.registerSubclass(PersonClientMapping.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Application getInstance() {
        return instance;
    }
}
