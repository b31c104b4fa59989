// Stand-in for the player SDK's video surface view.
package com.anvato.androidsdk.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

public class AnvatoSurfaceView extends SurfaceView {

    public AnvatoSurfaceView(Context context) {
        super(context);
        Log.d("AnvatoSurfaceView", "created with context " + context);
    }
}
