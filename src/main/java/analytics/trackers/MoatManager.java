/*
 * Forwards ad playback from the player to a Moat ReactiveVideoTracker, creating a fresh tracker
 * for each ad. Stream and device events update the ad position, duration and active flag on the
 * caller's thread. Every tracker call is posted as a message to a main-looper handler, whose what
 * is a MoatMessage ordinal. The handler runs messages in posting order, so an ad start posts
 * initialize, start tracking and the start event in that sequence, and an ad end posts its final
 * event before stop tracking. The video surface from setPlayer is handed to the tracker when ad
 * tracking starts.
 */
package analytics.trackers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.anvato.androidsdk.player.AnvatoSurfaceView;
import com.anvato.androidsdk.player.VideoPlayer;
import com.anvato.androidsdk.util.Logger;
import com.moat.analytics.mobile.nbz.MoatAdEvent;
import com.moat.analytics.mobile.nbz.MoatAdEventType;
import com.moat.analytics.mobile.nbz.MoatFactory;
import com.moat.analytics.mobile.nbz.ReactiveVideoTracker;
import com.moat.analytics.mobile.nbz.ReactiveVideoTrackerPlugin;

import app.analytics.DeviceDetector;
import app.analytics.settings.RemoteSettings;
import media.video.sdk.plugin.SdkConfig;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;

import java.util.HashMap;

/**
 * Reports ad playback events to a Moat video tracker.
 */
public class MoatManager extends BaseMetadataListener {
    /**
     * Created and used only by the handler on the main thread; null until the first
     * InitializeTracker message is handled.
     */
    private ReactiveVideoTracker tracker;
    private AdDimensions dimensions = new AdDimensions();
    private AnvatoSurfaceView videoSurface;
    private Handler handler;

    /**
     * adActive marks an ad in progress between ad start and content start; trackingStarted says
     * whether adStartTime has been taken from a playhead for the current ad.
     */
    private boolean
            adActive = false,
            trackingStarted = false;
    /**
     * adStartTime is the playhead at the ad's first playhead event, and adPosition is the
     * milliseconds since then, both from the ts or ots value.
     */
    private long
            adStartTime = 0,
            adPosition = 0;
    /**
     * Ad length in milliseconds, derived from the ad start's dur in seconds.
     */
    private int adDuration = 0;
    private String partnerCode = SdkConfig.getInstance().moat.getValue(
            SdkConfig.MoatKey.partnerCode.toString()
    );

    private final RemoteSettings settings;

    /**
     * Dimension map passed to trackVideoAd; refreshed on each ad start.
     */
    private class AdDimensions {
        private HashMap<String, String> dimensions;

        /**
         * With no key configured the previous map stays, and a null fetch result becomes an empty
         * map, so the map is non-null after any call.
         */
        public void refresh() {
            if (SdkConfig.getInstance().moat.dimensionsKey != null)
                dimensions = settings.fetch(
                        SdkConfig.getInstance().moat.dimensionsKey
                );
            if (dimensions == null) dimensions = new HashMap<>();
        }
    }

    /**
     * Messages handled by the tracker on the main thread.
     */
    private enum MoatMessage {
        InitializeTracker,
        StartAdTracking,
        AdVideoFirstQuartile,
        AdVideoMidpoint,
        AdVideoThirdQuartile,
        AdVideoComplete,
        AdPaused,
        AdPlaying,
        AdVideoStart,
        AdStopped,
        StopAdTracking,
        MuteVolume,
        UnmuteVolume,
        SetVolume;

        /**
         * Compares with a message's what, which senders set from ordinal(); both sides use this
         * enum, so only the set of constants matters, not their order.
         */
        public boolean matches(int value) {
            return (this.ordinal() == value);
        }
    }

    public MoatManager() {
        super();
        settings = RemoteSettings.getInstance();

        // The handler must exist before any event can post to it.
        initHandler();
    }

    /**
     * Dispatches a video event to our ReactiveVideoTracker
     */
    private void dispatchAdEvent(int position, MoatAdEventType eventType) {
        Logger.debug("MoatManager", "Tracking MoatAdEvent: " + eventType.toString()
                + " at " + position + "ms");

        MoatAdEvent event;
        if (position == -1) {
            // A position of -1 means no position is reported
            event = new MoatAdEvent(eventType);
        } else {
            event = new MoatAdEvent(
                    eventType,
                    position
            );
        }

        // With no tracker yet, the event is dropped.
        if (tracker != null) tracker.dispatchEvent(event);
    }

    /**
     * Resets the ad playback state.
     */
    private void resetAdState() {
        adActive = false;
        adStartTime = 0;
        adPosition = 0;
        trackingStarted = false;
    }

    /**
     * Creates the main-thread handler that drives the Moat tracker.
     */
    private void initHandler() {
        // The main looper makes every tracker call run on the UI thread in posting order,
        // whichever thread reports player events.
        handler = new Handler(
                Looper.getMainLooper()
        ){
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                Bundle info = null;
                // Only messages that carry a bundle set obj; the branches that read info are those
                // whose senders attach one.
                if (msg.obj != null) info = (Bundle) msg.obj;

                if (MoatMessage.InitializeTracker.matches(what)) {
                    // Each InitializeTracker replaces the tracker, so the previous ad's tracker is
                    // no longer referenced here.
                    MoatFactory factory = MoatFactory.create();

                    tracker = factory.createCustomTracker(
                        new ReactiveVideoTrackerPlugin(partnerCode));
                } else if (MoatMessage.StartAdTracking.matches(what)) {
                    // Tracking begins with the dimensions refreshed by the ad start on the posting
                    // thread, read here when the message runs.
                    int durationInMS = info.getInt("adDurationInMS");

                    if (tracker != null)
                        tracker.trackVideoAd(dimensions.dimensions, durationInMS, videoSurface);
                } else if (MoatMessage.StopAdTracking.matches(what)) {
                    if (tracker != null)
                        tracker.stopTracking();
                } else if (MoatMessage.AdVideoFirstQuartile.matches(what)) {
                    dispatchAdEvent(
                            info.getInt("adPositionMS"),
                            MoatAdEventType.AD_EVT_FIRST_QUARTILE
                    );
                } else if (MoatMessage.AdVideoMidpoint.matches(what)) {
                    dispatchAdEvent(
                            info.getInt("adPositionMS"),
                            MoatAdEventType.AD_EVT_MID_POINT
                    );
                } else if (MoatMessage.AdVideoThirdQuartile.matches(what)) {
                    dispatchAdEvent(
                            info.getInt("adPositionMS"),
                            MoatAdEventType.AD_EVT_THIRD_QUARTILE
                    );
                } else if (MoatMessage.AdVideoComplete.matches(what)) {
                    dispatchAdEvent(
                            info.getInt("adPositionMS"),
                            MoatAdEventType.AD_EVT_COMPLETE
                    );
                } else if (MoatMessage.AdPaused.matches(what)) {
                    dispatchAdEvent(
                            info.getInt("adPositionMS"),
                            MoatAdEventType.AD_EVT_PAUSED
                    );
                } else if (MoatMessage.AdPlaying.matches(what)) {
                    dispatchAdEvent(
                            info.getInt("adPositionMS"),
                            MoatAdEventType.AD_EVT_PLAYING
                    );
                } else if (MoatMessage.AdVideoStart.matches(what)) {
                    // The start event reports position 0.
                    dispatchAdEvent(
                            0,
                            MoatAdEventType.AD_EVT_START
                        );
                } else if (MoatMessage.AdStopped.matches(what)) {
                    dispatchAdEvent(
                            info.getInt("adPositionMS"),
                            MoatAdEventType.AD_EVT_STOPPED
                    );
                } else if (MoatMessage.MuteVolume.matches(what)) {
                    // Returns straight out of handleMessage when no tracker exists.
                    if (tracker == null) return;
                    tracker.setPlayerVolume(
                            MoatAdEvent.VOLUME_MUTED
                    );
                } else if (MoatMessage.UnmuteVolume.matches(what)) {
                    if (tracker == null) return;
                    tracker.setPlayerVolume(
                            MoatAdEvent.VOLUME_UNMUTED
                    );
                } else if (MoatMessage.SetVolume.matches(what)) {
                    if (tracker != null)
                        tracker.setPlayerVolume((double) info.getFloat("volume"));
                }

            }
        };
    }

    @Override
    public boolean onPlayerEvent(PlayerEvent playerEvent, String message, Bundle bundle) {
        // Each load clears ad state so the next ad's first playhead sets a new start time.
        if (playerEvent == PlayerEvent.VIDEO_LOAD_SUCCESS) resetAdState();
        return false;
    }

    @Override
    public boolean onEvent(DeviceDetector.PlayerEvent playerEvent, Bundle bundle) {
        if (playerEvent == DeviceDetector.PlayerEvent.EVENT_AD_25_PERCENT) {
            Bundle info = new Bundle();
            // Quartile events report the last playhead-derived position, truncated to int
            // milliseconds.
            info.putInt("adPositionMS", (int) adPosition);
            handler.obtainMessage(MoatMessage.AdVideoFirstQuartile.ordinal(), info).sendToTarget();
        }
        else if (playerEvent == DeviceDetector.PlayerEvent.EVENT_AD_50_PERCENT) {
            Bundle info = new Bundle();
            info.putInt("adPositionMS", (int) adPosition);
            handler.obtainMessage(MoatMessage.AdVideoMidpoint.ordinal(), info).sendToTarget();
        }
        else if (playerEvent == DeviceDetector.PlayerEvent.EVENT_AD_75_PERCENT) {
            Bundle info = new Bundle();
            info.putInt("adPositionMS", (int) adPosition);
            handler.obtainMessage(MoatMessage.AdVideoThirdQuartile.ordinal(), info).sendToTarget();
        }
        else if (playerEvent == DeviceDetector.PlayerEvent.EVENT_AD_COMPLETE) {
            Bundle info = new Bundle();
            // Make sure the content position matches the duration
            // in order for the ad to be considered complete
            long diff = Math.abs(adPosition - adDuration);
            // For an adDuration of 15000, a position of 14850 differs by 150 and is sent as is; a
            // position of 12000 differs by 3000, so -1 is sent and the complete event carries no
            // position.
            info.putInt("adPositionMS", (diff <= 200) ? (int) adPosition : -1);

            Logger.debug("MoatManager", "AdVideoComplete is reached, "
                    + "currentAdPosition is " + adPosition);

            handler.obtainMessage(MoatMessage.AdVideoComplete.ordinal(), info).sendToTarget();
            // End the ad
            handler.obtainMessage(MoatMessage.StopAdTracking.ordinal()).sendToTarget();
            return false;
        }

        return false;
    }

    @Override
    public boolean onStreamEvent(StreamEvent streamEvent, Bundle bundle) {
        if (streamEvent == StreamEvent.STREAMINFO_AD_STARTED) {
            adPosition = 0;
            // dur is in seconds, so 15 gives 15000 ms; a missing dur gives 0.
            adDuration = bundle.getInt("dur") * 1000;
            // Cleared so that the first playhead of this ad becomes adStartTime.
            trackingStarted = false;

            // Create a new tracker for this ad
            handler.obtainMessage(MoatMessage.InitializeTracker.ordinal()).sendToTarget();

            // Refreshed after InitializeTracker is posted but before StartAdTracking, whose
            // handler reads the map.
            dimensions.refresh();

            Bundle info = new Bundle();
            info.putInt("adDurationInMS", adDuration);

            handler.obtainMessage(MoatMessage.StartAdTracking.ordinal(), info)
                    .sendToTarget();
            handler.obtainMessage(MoatMessage.AdVideoStart.ordinal())
                    .sendToTarget();

            // Pause, resume and end are ignored unless an ad is active.
            adActive = true;
        } else if (streamEvent == StreamEvent.STREAMINFO_CONTENT_STARTED) {
            adActive = false;
        } else if (streamEvent == StreamEvent.VIDEO_PLAYHEAD) {
            // Prefers ots when the bundle has it, otherwise ts.
            long ts = bundle.getLong(
                    !bundle.containsKey("ots") ? "ts" : "ots");

            if (adActive && !trackingStarted) {
                adStartTime = ts;
                trackingStarted = true;
            }
            // Updated on every playhead, during ads or not, measured from the latest ad start;
            // with adStartTime 0 it equals the playhead itself.
            adPosition = ts - adStartTime;


        } else if (streamEvent == StreamEvent.VIDEO_PAUSED) {
            if (!adActive) return false;
            Bundle info = new Bundle();
            info.putInt("adPositionMS", (int) adPosition);
            handler.obtainMessage(MoatMessage.AdPaused.ordinal(), info).sendToTarget();
        } else if (streamEvent == StreamEvent.VIDEO_RESUMED) {
            if (!adActive) return false;
            Bundle info = new Bundle();
            info.putInt("adPositionMS", (int) adPosition);
            handler.obtainMessage(MoatMessage.AdPlaying.ordinal(), info).sendToTarget();
        } else if (streamEvent == StreamEvent.VIDEO_ENDED) {
            if (!adActive) return false;
            Bundle info = new Bundle();
            info.putInt("adPositionMS", (int) adPosition);

            // Make sure the content position matches the duration
            // in order for the ad to be considered complete
            long diff = Math.abs(adPosition - adDuration);
            // Within 200 ms of the duration the end counts as complete, otherwise as stopped; for
            // a 15000 ms ad ended at 9000 ms, AdStopped is sent with position 9000.
            if (diff <= 200) {
                handler.obtainMessage(MoatMessage.AdVideoComplete.ordinal(), info)
                        .sendToTarget();
            } else {
                handler.obtainMessage(MoatMessage.AdStopped.ordinal(), info).sendToTarget();
            }

            // End the ad
            handler.obtainMessage(MoatMessage.StopAdTracking.ordinal()).sendToTarget();
            return false;
        } else if (streamEvent == StreamEvent.VIDEO_MUTED) {
            // Mute and unmute are forwarded whether or not an ad is active; the handler drops them
            // when there is no tracker.
            handler.obtainMessage(MoatMessage.MuteVolume.ordinal()).sendToTarget();
        } else if (streamEvent == StreamEvent.VIDEO_UNMUTED) {
            handler.obtainMessage(MoatMessage.UnmuteVolume.ordinal()).sendToTarget();
        } else if (streamEvent == StreamEvent.VIDEO_VOLUME_CHANGED) {
            // A volume change without a volume value is ignored.
            if (!bundle.containsKey("volume")) return false;
            Bundle info = new Bundle();
            info.putFloat("volume", bundle.getFloat("volume"));
            handler.obtainMessage(MoatMessage.SetVolume.ordinal(), info).sendToTarget();
        }

        return false;
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        // The stored surface is passed to trackVideoAd for each later ad.
        this.videoSurface = player.getSurfaceView();
    }
}
