// Stand-in for comScore's streaming tag (com.comscore.streaming.StreamingAnalytics): logs each call it is given.
package com.comscore.streaming;

import android.util.Log;

/**
 * Every method here only logs; comScore's StreamingAnalytics tracks playback state and sends
 * measurements.
 */
public class StreamingAnalytics {

    private static final String TAG = "comscore.Streaming";

    public void setImplementationId(String id) {
        Log.d(TAG, "setImplementationId " + id);
    }

    public void setProjectId(String id) {
        Log.d(TAG, "setProjectId " + id);
    }

    public void createPlaybackSession() {
        Log.d(TAG, "createPlaybackSession");
    }

    public void setMetadata(ContentMetadata metadata) {
        Log.d(TAG, "setMetadata " + metadata);
    }

    public void setMetadata(AdvertisementMetadata metadata) {
        Log.d(TAG, "setMetadata " + metadata);
    }

    public void notifyPlay() {
        Log.d(TAG, "notifyPlay");
    }

    public void notifyEnd() {
        Log.d(TAG, "notifyEnd");
    }
}
