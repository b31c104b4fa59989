package app.analytics.trackers.nielsen;

import android.content.Context;

import analytics.trackers.BaseMetadataListener;

/**
 * Tracker for the nielsendcr feature; it handles no event yet.
 */
public class NielsenDcrTracker extends BaseMetadataListener {

    public NielsenDcrTracker(Context context) {
    }
}
