package app.analytics.trackers;

import android.os.Bundle;

import analytics.trackers.BaseMetadataListener;
import analytics.trackers.DefaultAdobeHeartCustomMetadataManager;
import analytics.trackers.NielsenMetadataManager;
import app.media.player.core.PlayerEvent;

/**
 * Tracker for the heartbeat feature. It creates the heartbeat metadata managers and hands each
 * player event on to them.
 */
public class HeartbeatTracker extends BaseMetadataListener {

    protected final DefaultAdobeHeartCustomMetadataManager customMetadataManager =
            new DefaultAdobeHeartCustomMetadataManager();
    protected final NielsenMetadataManager nielsenMetadataManager = new NielsenMetadataManager();

    @Override
    public boolean onPlayerEvent(PlayerEvent e, String data, Bundle bundle) {
        customMetadataManager.onPlayerEvent(e, data, bundle);
        nielsenMetadataManager.onPlayerEvent(e, data, bundle);
        return super.onPlayerEvent(e, data, bundle);
    }
}
