// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android). Analytics
// is a remote service that cannot be reached here: sent hits are dropped; only the screen name is
// kept, as the real tracker keeps it for later hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        // No analytics server to send the hit to.
    }
}
