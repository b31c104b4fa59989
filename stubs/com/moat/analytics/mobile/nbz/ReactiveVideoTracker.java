// Stand-in for the Moat SDK's video ad tracker (com.moat.analytics.mobile.nbz.ReactiveVideoTracker): logs each call.
package com.moat.analytics.mobile.nbz;

import android.util.Log;
import android.view.View;

import java.util.Map;

public class ReactiveVideoTracker {

    private static final String TAG = "moat.Tracker";

    /**
     * Only logs here; Moat's tracker starts measuring the ad on the given view.
     */
    public void trackVideoAd(Map<String, String> adIds, int duration, View view) {
        Log.d(TAG, "trackVideoAd " + adIds + " " + duration + " " + view);
    }

    public void dispatchEvent(MoatAdEvent event) {
        Log.d(TAG, "dispatchEvent " + event);
    }

    public void setPlayerVolume(Double volume) {
        Log.d(TAG, "setPlayerVolume " + volume);
    }

    public void stopTracking() {
        Log.d(TAG, "stopTracking");
    }
}
