/*
 * Sends videoView pings to the URL from a smart XML event each time the content watched since load
 * reaches the next threshold in seconds. Playhead events outside ads add their millisecond gaps to
 * accumulatedTime. Each ping appends an init flag and the threshold met to the URL before handing
 * the bundle to PingRequester. A load resets all counters and drops the URL, so pings wait for a
 * new videoView URL.
 */
package analytics.trackers;

import android.os.Bundle;

import com.anvato.androidsdk.util.Logger;

import app.analytics.DeviceDetector;
import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PingRequester;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;

/**
 * Sends videoView pings after growing amounts of watched content.
 */
public class VideoViewPinger extends BaseMetadataListener {
    private static final String TAG = "VideoViewPinger";
    private int
            pingCount,
            pingThresholds[] = {0, 5, 10, 15, 30, 60, 120, 180, 300};
    private long
            lastPlayhead,
            accumulatedTime;
    private String videoUrl;

    @Override
    public boolean onPlayerEvent(PlayerEvent event, String streamJSON, Bundle bundle) {
        if (event == PlayerEvent.VIDEO_LOAD_SUCCESS) reset();
        return super.onPlayerEvent(event, streamJSON, bundle);
    }

    @Override
    public boolean onEvent(DeviceDetector.PlayerEvent event, Bundle bundle) {
        if (event == DeviceDetector.PlayerEvent.EVENT_SMART_XML) {
            // Only a videoView type stores the URL; other types are just logged.
            String type = bundle.getString("type", "");
            if (type.equalsIgnoreCase("videoView")){
                videoUrl = bundle.getString("url", null);
            }
            Logger.debug(TAG,"SS Param " + type + "\turl" + bundle.getString("url", null));
        }

        return false;
    }

    @Override
    public boolean onStreamEvent(StreamEvent event, Bundle bundle) {
        if(event == StreamEvent.VIDEO_PLAYHEAD
                && SdkConfig.getInstance().video.enabled
                && !bundle.getBoolean("curIsAd")
                && videoUrl != null) {
            long playhead = bundle.getLong("ts");
            // A gap of more than 500 ms either way, such as a seek or a first playhead at 5000 ms
            // after load, only resyncs lastPlayhead without adding time.
            if (Math.abs(playhead - lastPlayhead) > 500) {
                lastPlayhead = playhead;
                return false;
            }
            accumulatedTime += playhead - lastPlayhead;
            // Once pingCount passes the end of the table, it stays on the last threshold.
            int index = Math.min(pingCount, pingThresholds.length - 1);
            if (accumulatedTime / 1000 >= pingThresholds[index]) {
                // init=1 marks only the first ping. ct is the threshold of watched time just met,
                // for example "&init=0&ct=10" on the third ping.
                int init = pingCount == 0 ? 1 : 0;
                int time = pingThresholds[index];
                String videoViewUrl = videoUrl + "&" + "init=" + init + "&ct=" + time;
                // Thresholds count all watched content; from the last one on, pings repeat each
                // time that much more is watched.
                if (index == pingThresholds.length - 1) {
                    accumulatedTime = 0;
                }
                pingCount++;
                // The incoming bundle itself is reused as the ping request, with reason and url
                // set.
                bundle.putString("reason", "videoView");
                bundle.putString("url", videoViewUrl);
                PingRequester.send(DeviceDetector.PlayerEvent.EVENT_PING_REQUEST, bundle);
            }
            lastPlayhead = playhead;
        }
        return false;
    }

    public void reset() {
        lastPlayhead = 0;
        videoUrl = null;
        accumulatedTime = 0;
        pingCount = 0;
    }

}
