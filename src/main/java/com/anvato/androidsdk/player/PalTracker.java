package com.anvato.androidsdk.player;

import android.content.Context;

import analytics.trackers.BaseMetadataListener;

/**
 * Tracker for the pal feature; it handles no event yet.
 */
public class PalTracker extends BaseMetadataListener {

    public PalTracker(Context context) {
    }
}
