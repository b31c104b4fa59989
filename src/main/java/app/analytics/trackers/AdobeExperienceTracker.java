package app.analytics.trackers;

import analytics.trackers.BaseMetadataListener;

/**
 * Tracker for the adobeExperience feature; it handles no event yet.
 */
public class AdobeExperienceTracker extends BaseMetadataListener {

    public AdobeExperienceTracker() {
    }
}
