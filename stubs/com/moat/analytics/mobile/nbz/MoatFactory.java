// Stand-in for the Moat SDK's tracker factory (com.moat.analytics.mobile.nbz.MoatFactory).
package com.moat.analytics.mobile.nbz;

import android.util.Log;

public class MoatFactory {

    public static MoatFactory create() {
        Log.d("moat.MoatFactory", "create");
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        Log.d("moat.MoatFactory", "createCustomTracker " + plugin);
        // The plugin is only logged here; Moat builds the tracker from it.
        return new ReactiveVideoTracker();
    }
}
