// Stand-in for ExoPlayer's DownloadNotificationHelper, which builds download notifications.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.Log;

public class DownloadNotificationHelper {

    public DownloadNotificationHelper(Context context, String channelId) {
        Log.d("DownloadNotificationHelper", "created with context " + context + ", channel " + channelId);
    }
}
