// Stand-in for the Google Analytics instance (com.google.android.gms.analytics, named "b" by its callers).
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class b {

    private static b instance;

    /**
     * Returns the shared instance for the context.
     */
    public static b i(Context context) {
        if (instance == null) instance = new b();
        return instance;
    }

    /**
     * Returns a new tracker for the tracker id.
     */
    public f_2 k(String trackerId) {
        Log.d("gms.Analytics", "newTracker " + trackerId);
        return new f_2(trackerId);
    }
}
