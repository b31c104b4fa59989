// Stand-in for the video player of the player SDK: hands its surface view to the trackers.
package com.anvato.androidsdk.player;

import android.util.Log;

public class VideoPlayer {

    private final AnvatoSurfaceView surfaceView;

    public VideoPlayer(AnvatoSurfaceView surfaceView) {
        Log.d("VideoPlayer", "created with surface view " + surfaceView);
        this.surfaceView = surfaceView;
    }

    public AnvatoSurfaceView getSurfaceView() {
        Log.d("VideoPlayer", "getSurfaceView " + surfaceView);
        return surfaceView;
    }
}
