package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.anvato.androidsdk.player.PalTracker;
import com.anvato.androidsdk.player.VideoPlayer;
import com.anvato.androidsdk.util.Logger;

import app.analytics.settings.RemoteSettings;
import app.analytics.trackers.AdobeExperienceTracker;
import app.analytics.trackers.AkamaiQosTracker;
import analytics.trackers.ComScoreMetadataManager;
import app.analytics.trackers.ConvivaTracker;
import analytics.trackers.GoogleAnalyticsManager;
import app.analytics.trackers.HeartbeatTracker;
import app.analytics.trackers.LegacyHeartbeatTracker;
import analytics.trackers.MetadataListener;
import analytics.trackers.MoatManager;
import analytics.trackers.VideoViewPinger;
import video.analytics.cva.CvaManager;
import app.analytics.trackers.nielsen.NielsenDcrTracker;
import app.analytics.trackers.nielsen.NielsenTvrTracker;
import app.analytics.trackers.openmeasurement.OpenMeasurementTracker;
import app.core.AnalyticsException;
import app.media.player.core.EventSink;
import app.media.player.core.EventSource;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;
import media.video.sdk.plugin.SdkConfig;

import java.util.ArrayList;

/**
 * This is the internal class that manages all 3rd party analytics and metadata listeners
 */
public class AnalyticsManager implements DeviceDetector.EventListener, EventSink, EventSource {

    private final static String TAG = "AnalyticsManager";

    /**
     * Trackers are built once in the constructor. List order is the order in which every event,
     * player and stop call reaches them.
     */
    private ArrayList<MetadataListener> trackers = new ArrayList<>();

    /**
     * The constructor that instantiates analytics
     *
     * @param context either the Context or Application can be passed in here
     */
    public AnalyticsManager(Context context) {
        // Both checks run before any tracker is built, so a failed construction creates no
        // tracker. The error is logged, then thrown to the caller.
        if (context == null) {
            Logger.error(TAG, "Context is null or invalid! Unable to create Analytics Manager!");
            throw new AnalyticsException("Context is null or invalid! Unable to create Analytics Manager!");
        }
        SdkConfig config = SdkConfig.getInstance();
        // SdkConfig must be initialized before this class is created. Its feature flags decide
        // which trackers are added below.
        if (config == null) {
            Logger.error(TAG, "AnvatoConfig is not initialized! Unable to create Analytics Manager!");
            throw new AnalyticsException("AnvatoConfig is not initialized! Unable to create Analytics Manager!");
        }

        trackers = new ArrayList<>();

        // RemoteSettings is always registered first, ahead of every feature-gated tracker, so it
        // receives each forwarded call before them.
        trackers.add(new RemoteSettings());
        if (config.features.isEnabled(SdkConfig.PluginType.pal)) {
            trackers.add(new PalTracker(context));
        }
        if (config.features.isEnabled(SdkConfig.PluginType.akamaiqos)) {
            trackers.add(new AkamaiQosTracker(context));
        }
        if (config.features.isEnabled(SdkConfig.PluginType.comscore)) {
            trackers.add(new ComScoreMetadataManager(context));
        }
        if (config.features.isEnabled(SdkConfig.PluginType.comscorevce)) {
            Logger.warn(TAG, "Warning! ComScoreVCE is not implemented yet!");
        }
        if (config.features.isEnabled(SdkConfig.PluginType.conviva)) {
            // A ConvivaTracker constructor exception is swallowed. The manager is still created
            // and simply runs without that tracker.
            try {
                trackers.add(new ConvivaTracker(context));
            } catch (Exception e) { /* eaten */ }
        }
        if (config.features.isEnabled(SdkConfig.PluginType.googleanalytics)) {
            trackers.add(new GoogleAnalyticsManager(context));
        }
        if (config.features.isEnabled(SdkConfig.PluginType.cloudvideoanalytics)) {
            trackers.add(new CvaManager(context));
        }
        if (config.features.isEnabled(SdkConfig.PluginType.adobeExperience)) {
            trackers.add(new AdobeExperienceTracker());
        }
        if (config.features.isEnabled(SdkConfig.PluginType.heartbeat)) {
            // At most one heartbeat tracker is added. options.heartbeatV2 selects
            // HeartbeatTracker, otherwise LegacyHeartbeatTracker.
            trackers.add(config.options.heartbeatV2 ? new HeartbeatTracker() : new LegacyHeartbeatTracker());
        }
        if (config.features.isEnabled(SdkConfig.PluginType.moat)) {
            trackers.add(new MoatManager());
        }
        if (config.features.isEnabled(SdkConfig.PluginType.nielsendcr)) {
            trackers.add(new NielsenDcrTracker(context));
        }
        if (config.features.isEnabled(SdkConfig.PluginType.nielsentvr)) {
            trackers.add(new NielsenTvrTracker(context));
        }
        if (config.features.isEnabled(SdkConfig.PluginType.openmeasurement)) {
            trackers.add(new OpenMeasurementTracker(context));
        }
        // VideoViewPinger is always enabled
        trackers.add(new VideoViewPinger());
    }

    /**
     * Invokes each tracker's stop.
     */
    public void release() {
        // Trackers stop in registration order. An exception from one ends the loop, leaving the
        // trackers after it unstopped.
        for (MetadataListener tracker : trackers) {
            tracker.stop();
        }
    }

   /* METADATA TRACKING SECTION*/

    /**
     * Loops through the list of registered Metadata listeners, forwarding each event that we get in on to them.
     * The {@link MetadataListener} classes are implemented by the various 3rd party analytics
     * vendors that we support.
     *
     * @param event   the {@link PlayerEvent} to be passed up to the various listeners that are registered here
     * @param message any string data that may or may not be needed as part of the {@link PlayerEvent} being passed up to the listeners
     * @param bundle  a bundle containing data regarding the {@link PlayerEvent}
     * @return false in all cases
     */
    @Override
    public boolean onPlayerEvent(PlayerEvent event, String message, Bundle bundle) {
        // Every tracker receives the same event, message and bundle objects, so changes one
        // tracker makes to the bundle are visible to those after it.
        for (MetadataListener l : trackers) {
            l.onPlayerEvent(event, message, bundle);
        }
        // Listener results are ignored and false is always returned.
        return false;
    }

    /**
     * Iterate through all the attached MetadataListeners, detecting if one with the given classname is attached.
     *
     * @param className the name of the class of the tracker that we're looking for
     * @return if found, the tracker that we're looking for, otherwise null
     */
    public MetadataListener findTracker(String className) {
        if (trackers != null) {
            for (MetadataListener tracker : trackers) {
                // The match is against Class.getName(), so className must be the fully qualified
                // name, with nested classes written using '$'. The first match wins.
                if (tracker.getClass().getName().equals(className)) {
                    return tracker;
                }
            }
        }
        return null;
    }

    /**
     * Forward event to listeners.
     */
    @Override
    public boolean onEvent(DeviceDetector.PlayerEvent event, Bundle bundle) {
        // This follows the same rule as onPlayerEvent: all trackers in order, results ignored, false
        // returned.
        for (MetadataListener l : trackers) {
            l.onEvent(event, bundle);
        }
        return false;
    }

    /**
     * Forward the video event to all the listeners for the event
     *
     * @param event  - a {@link StreamEvent}
     * @param bundle - the {@link Bundle} the is the payload of the streaming event
     * @return false in all cases
     */
    @Override
    public boolean onStreamEvent(StreamEvent event, Bundle bundle) {
        for (MetadataListener l : trackers) {
            l.onStreamEvent(event, bundle);
        }
        return false;
    }

    /**
     * The same player reaches every tracker's setPlayer in order. It is passed on without a null
     * check.
     */
    public void attachPlayer(VideoPlayer player) {
        for (MetadataListener l : trackers) {
            l.setPlayer(player);
        }
    }
}
