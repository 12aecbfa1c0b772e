/*
 * Starts the process. onCreate stores the application and its context in static fields, registers
 * the Parse model subclasses, then configures Parse, the API base URL and the Picasso singleton.
 * It then sets up the idle timer and the connectivity receiver. Connectivity broadcasts become
 * online or offline events on the event bus. The socket is started and stopped through the
 * SocketServiceImpl methods. The idle timer restarts on each user-interaction notification and on
 * each activity resume. When it runs out, it opens ScreensaverActivity over whichever activity the
 * lifecycle callbacks last recorded as resumed.
 */
package io.jibble.androidclient;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import io.jibble.androidclient.cases.screensaver.ScreensaverActivity;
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
import io.jibble.core.jibbleframework.interfaces.SocketServiceImpl;
import io.jibble.core.jibbleframework.domain.EventBusEventType;
import io.jibble.core.jibbleframework.service.ConnectionService;
import io.jibble.core.jibbleframework.service.EventBusService;
import io.jibble.core.jibbleframework.service.NotificationService;
import io.jibble.core.jibbleframework.service.SocketService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

import java.util.List;

/**
 * The application: sets up the Parse backend (server, app id and client key from the settings in
 * res/values/settings.xml), gives the screens the application context, owns the live socket
 * (R.string.socket_url) and starts the kiosk screensaver after the configured idle time.
 */
public class App extends Application implements SocketServiceImpl {

    /**
     * Set in onCreate and null before then. getContext and getAppContext both return it.
     */
    public static Context context;
    public static boolean ready;

    /**
     * Read by isSocketConnected and getInstance. Both rely on onCreate having run first.
     */
    private static App instance;

    /**
     * Name of the notification that user interactions are broadcast under. setupScreensaverTimer
     * subscribes to it.
     */
    private static final String USER_INTERACTION_NOTIFICATION = "UserInteractionNotification";

    private final SocketService socketService = new SocketService();
    private final NotificationService notificationService = new NotificationService();
    private final UserDefaults userDefaults = new UserDefaults();
    private final UserService userService = new UserService();
    private final EventBusService eventBusService = new EventBusService();
    private final ConnectionService connectionService = new ConnectionService();
    /**
     * Bound to the main looper, so onIdleTimeout runs on the UI thread, where startActivity is
     * called and resumedActivity is written.
     */
    private final Handler idleHandler = new Handler(Looper.getMainLooper());
    /**
     * Held as a single Runnable so that removeCallbacks matches the one that was posted. A new
     * method reference on each restart would be a different object and would not be removed.
     */
    private final Runnable idleTimeout = this::onIdleTimeout;
    /**
     * The activity currently in front, or null after it pauses. onIdleTimeout uses it to launch
     * the screensaver.
     */
    private android.app.Activity resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static getters already work for anything onCreate calls afterwards.
        instance = this;
        context = getApplicationContext();

        // Every subclass is registered before Parse.initialize, so Parse can create these types
        // for objects it loads.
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

        // enableLocalDataStore lets Parse objects be pinned and kept on the device.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        // Overwrites a static field in UserService, so its production base URL comes from
        // resources.
        UserService.PRODUCTION_API_BASE_URL = getString(R.string.api_base_url);
        try {
            // setSingletonInstance throws IllegalStateException when a singleton already exists,
            // for example after an earlier Picasso.get().
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps one instance for the whole process.
        }

        // The idle timer comes before the connectivity receiver. Neither depends on the other.
        setupScreensaverTimer();
        setupConnectivityEvents();
    }

    /**
     * Network changes reach TabBarPresenter as INTERNET_CONNECTION_ONLINE or _OFFLINE, which switch
     * offline mode on or off and upload the entries stored meanwhile.
     */
    private void setupConnectivityEvents() {
        // Registered on the application itself, so the receiver lasts as long as the process.
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        androidx.core.content.ContextCompat.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent extras are ignored, and the current state is asked for at each
                // broadcast. Two broadcasts in a row with the same state post the same event
                // twice.
                eventBusService.postNewEvent(connectionService.hasInternetConnection(context)
                        ? EventBusEventType.INTERNET_CONNECTION_ONLINE : EventBusEventType.INTERNET_CONNECTION_OFFLINE);
            }
        }, new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION),
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // Socket

    @Override
    public void startSocket(User user, List<? extends Company> companies) {
        // The socket URL comes from resources, and this application is passed to connectWithUser
        // as its last argument.
        socketService.connectWithUser(user, companies, getString(R.string.socket_url), this);
    }

    @Override
    public void stopSocket() {
        socketService.disconnect();
    }

    public static boolean isSocketConnected() {
        // Reads the socket held by the single App instance.
        return instance.socketService.isConnected();
    }

    // Kiosk screensaver

    /**
     * Every user interaction (broadcast by GenericActivity and GenericDialogFragment) and every
     * activity coming to the front restarts the idle timer.
     */
    private void setupScreensaverTimer() {
        // Each interaction notification only restarts the timer. Nothing is read from the intent.
        notificationService.subscribe(USER_INTERACTION_NOTIFICATION, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restartIdleTimer();
            }
        }, this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(android.app.Activity activity) {
                // The activity is recorded before the restart, so a later timeout finds it.
                resumedActivity = activity;
                restartIdleTimer();
            }

            @Override
            public void onActivityPaused(android.app.Activity activity) {
                // The field is cleared only when the pausing activity is the one recorded. A late
                // pause from an older activity then leaves a newer one in place.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(android.app.Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(android.app.Activity activity) {
            }

            @Override
            public void onActivityStopped(android.app.Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(android.app.Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(android.app.Activity activity) {
            }
        });
    }

    /**
     * The delay is in seconds; 0 means never.
     */
    private void restartIdleTimer() {
        // Any pending timeout is removed first, so at most one is queued and each interaction
        // pushes the deadline back.
        idleHandler.removeCallbacks(idleTimeout);
        int delay = userDefaults.getScreensaverDelay(this);
        // A delay of 0 or less, or no kiosk sign-in, leaves the timer cancelled.
        if (isKioskSignedIn() && delay > 0) {
            // Seconds are turned into milliseconds as a long: a delay of 60 becomes 60000 ms.
            // Multiplying by 1000L keeps large delays from overflowing int.
            idleHandler.postDelayed(idleTimeout, delay * 1000L);
        }
    }

    /**
     * The screensaver opens over whatever screen is in front, unless the app is in the background
     * or the screensaver is already showing.
     */
    private void onIdleTimeout() {
        // resumedActivity is null while the app is in the background, so nothing opens then.
        if (resumedActivity != null && !(resumedActivity instanceof ScreensaverActivity)) {
            resumedActivity.startActivity(new Intent(resumedActivity, ScreensaverActivity.class));
        }
    }

    private boolean isKioskSignedIn() {
        // A kiosk counts as signed in when a current user exists and kiosk mode has not been
        // disabled in the user defaults.
        return userService.getCurrentUser() != null && !userDefaults.getKioskDisabled(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the same field as getContext.
     */
    public static Context getAppContext() {
        return context;
    }

    public static Application getInstance() {
        return instance;
    }
}
