package app.analytics.trackers;

import android.content.Context;

import analytics.trackers.BaseMetadataListener;

/**
 * Tracker for the conviva feature; it handles no event yet.
 */
public class ConvivaTracker extends BaseMetadataListener {

    public ConvivaTracker(Context context) {
    }
}
