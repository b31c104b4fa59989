package app.analytics.trackers.nielsen;

import android.content.Context;

import analytics.trackers.BaseMetadataListener;

/**
 * Tracker for the nielsentvr feature; it handles no event yet.
 */
public class NielsenTvrTracker extends BaseMetadataListener {

    public NielsenTvrTracker(Context context) {
    }
}
