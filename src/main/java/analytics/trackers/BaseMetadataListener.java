/*
 * No-op base for trackers: every event callback declines by returning false, setPlayer stores the
 * player for subclasses, and stop only sets the protected stopped flag.
 */
package analytics.trackers;

import android.os.Bundle;

import com.anvato.androidsdk.player.VideoPlayer;

import app.analytics.DeviceDetector;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;

public class BaseMetadataListener implements MetadataListener {

    protected VideoPlayer player;
    protected boolean stopped = false;

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public boolean onPlayerEvent(PlayerEvent e, String data, Bundle bundle) {
        // Subclasses fall back to these false results through their super calls.
        return false;
    }

    @Override
    public boolean onEvent(DeviceDetector.PlayerEvent e, Bundle bundle) {
        return false;
    }

    @Override
    public boolean onStreamEvent(StreamEvent e, Bundle bundle) {
        return false;
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }
}
