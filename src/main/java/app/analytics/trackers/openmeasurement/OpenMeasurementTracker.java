package app.analytics.trackers.openmeasurement;

import android.content.Context;

import analytics.trackers.BaseMetadataListener;

/**
 * Tracker for the openmeasurement feature; it handles no event yet.
 */
public class OpenMeasurementTracker extends BaseMetadataListener {

    public OpenMeasurementTracker(Context context) {
    }
}
