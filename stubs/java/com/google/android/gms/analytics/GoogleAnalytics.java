// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android,
// play-services-analytics). The real implementation artifact is not served here; analytics is a
// remote service, so this stand-in only hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId tracker configuration resource id (tracking id and options)
     */
    public Tracker newTracker(int configResId) {
        // Ignores configResId; the real one sets the tracker up from that resource.
        return new Tracker();
    }
}
