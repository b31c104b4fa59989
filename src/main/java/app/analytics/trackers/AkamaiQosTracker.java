package app.analytics.trackers;

import android.content.Context;

import analytics.trackers.BaseMetadataListener;

/**
 * Tracker for the akamaiqos feature; it handles no event yet.
 */
public class AkamaiQosTracker extends BaseMetadataListener {

    public AkamaiQosTracker(Context context) {
    }
}
