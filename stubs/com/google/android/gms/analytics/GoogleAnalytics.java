// Stand-in for the Google Analytics instance (com.google.android.gms.analytics.GoogleAnalytics).
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * Returns the shared instance for the context.
     */
    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Returns a new tracker for the tracker id.
     */
    public Tracker newTracker(String trackerId) {
        Log.d("gms.Analytics", "newTracker " + trackerId);
        return new Tracker(trackerId);
    }
}
