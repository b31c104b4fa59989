/*
 * Joins three event interfaces with a stop call and a player setter, giving trackers one type to
 * implement.
 */
package analytics.trackers;

import com.anvato.androidsdk.player.VideoPlayer;

import app.analytics.DeviceDetector;
import app.media.player.core.EventSink;
import app.media.player.core.EventSource;

/**
 * Listens to device, player and stream events.
 */
public interface MetadataListener extends DeviceDetector.EventListener, EventSink, EventSource {

    public void stop();

    public void setPlayer(VideoPlayer player);
}
