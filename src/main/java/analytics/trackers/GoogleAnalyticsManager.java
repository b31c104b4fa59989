/*
 * Turns player and stream events into Google Analytics event hits on one shared tracker, attaching
 * custom dimensions built from remote settings merged with per-user values. A load that carries
 * video JSON resets per-video state. A VOD load applies the dimensions at once. Other loads hold
 * each built hit in a queue until program metadata arrives or the configured playhead delay
 * passes, then apply the dimensions and send the queue with the current title. The metadataSent
 * flag is passed to every sendEvent call as its fire-or-queue switch, so it ties the handlers
 * together. Playhead events also count seconds viewed and, for VOD, fire the 10-second and
 * quartile checkpoints.
 */
package analytics.trackers;

import android.content.Context;
import android.os.Bundle;

import com.anvato.androidsdk.util.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.analytics.DeviceDetector;
import app.analytics.settings.RemoteSettings;
import media.video.sdk.plugin.SdkConfig;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports video player events to Google Analytics. Events are queued until the
 * custom dimensions have been sent to the tracker.
 */
public class GoogleAnalyticsManager extends BaseMetadataListener {
    /**
     * Static, so each new instance replaces the tracker that every instance sends through.
     */
    private static Tracker tracker;
    private CustomDimensions dimensions = new CustomDimensions();
    private JSONObject userData;
    /**
     * Holds hits built while metadataSent is false; only flushPendingEvents empties it.
     */
    private List<HitBuilders.EventBuilder> pendingEvents = new ArrayList<>();
    /**
     * The handled flags keep each checkpoint to one hit per load; isPlaying and isAdPlaying gate
     * the start and ad hits.
     */
    private boolean
            handled10Seconds = false,
            handled25Percent = false,
            handled50Percent = false,
            handled75Percent = false,
            isVod = false,
            isPlaying = false,
            isAdPlaying = false;
    /**
     * Label for every hit; replaced from the load JSON or the program metadata, and kept from the
     * previous video if neither supplies one.
     */
    private String videoTitle = "videoTitle";
    /**
     * startTime is the wall-clock millisecond of the last load, used for the playhead delay;
     * lastPlayheadSecond and secondsViewed count whole seconds of content.
     */
    private long
            startTime,
            lastPlayheadSecond = 0,
            secondsViewed = 0;
    /**
     * False until dimensions are applied to the tracker; it decides whether hits are sent or
     * queued.
     */
    private boolean metadataSent = false;

    private final RemoteSettings settings;

    /**
     * Builds the tracker from the tracker id in SdkConfig's analytics settings.
     */
    public GoogleAnalyticsManager(Context context){
        tracker = GoogleAnalytics.getInstance(context)
                .newTracker(SdkConfig.getInstance().analytics.getValue(SdkConfig.GoogleAnalyticsKey.tracker_id.toString()));
        settings = RemoteSettings.getInstance();
    }

    /**
     * Reads def_title from the nested event object of live metadata. An absent event object leaves
     * the title unchanged, a missing def_title gives the fallback string, and unparseable or null
     * input is logged and ignored.
     */
    private void parseMetadata(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            jsonObject = jsonObject.optJSONObject("event");
            if (jsonObject != null) {
                videoTitle = jsonObject.optString("def_title", "videotitle");
            }
        } catch (JSONException | NullPointerException e) {
            Logger.error("GoogleAnalyticsManager","Can't get metadata for Live");
            e.printStackTrace();
        }
    }

    /**
     * Builds one event hit with the current secondsViewed as a custom dimension and value as the
     * custom metric at dimensionKey, then sends it now or queues it, according to trackingEnabled.
     */
    private void sendEvent(
            String category,
            String action,
            String label,
            int dimensionKey,
            int value,
            boolean trackingEnabled
    ) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        eventBuilder.setLabel(label);

        // secondsViewed is read when the hit is built, so a queued hit reports the count at its
        // creation, not at flush time.
        eventBuilder.setCustomDimension(
                SdkConfig.getInstance().analytics.getCustomDimension(
                        SdkConfig.GoogleAnalyticsDimension.videoSecondsViewed,
                        37
                ),
                String.valueOf(secondsViewed)
        );
        eventBuilder.setCustomMetric(dimensionKey, value);

        if (trackingEnabled) {
            tracker.send(eventBuilder.build());
            Logger.debug("GoogleAnalyticsManager","GA: " + action + " is firing");
        } else {
            pendingEvents.add(eventBuilder);
            Logger.debug("GoogleAnalyticsManager", "GA: adding " + action + " to the queue");
        }
    }

    /**
     * Called on each load. It clears tracker dimensions using the old map's keys before the map is
     * reloaded; videoTitle and isVod are left for the load handler to set.
     */
    private void resetState() {
        handled10Seconds = false;
        handled25Percent = false;
        handled50Percent = false;
        handled75Percent = false;
        isPlaying = false;
        isAdPlaying = false;
        secondsViewed = 0;
        lastPlayheadSecond = 0;
        metadataSent = false;
        clearDimensions();
    }

    /**
     * Sets each previously applied key, as the field "&cd" plus the key, to null on the tracker;
     * the map itself is kept.
     */
    private void clearDimensions() {
        if (dimensions.dimensions != null) {
            for (String key : dimensions.dimensions.keySet()) {
                tracker.set("&cd" + key, null);
            }
        }
    }

    /**
     * Copies each map entry onto the tracker as a "&cd"-prefixed field, so later hits from the
     * tracker carry it until it is cleared.
     */
    private void applyDimensions() {
        if (dimensions.dimensions != null) {
            for (String key : dimensions.dimensions.keySet()) {
                tracker.set("&cd" + key, dimensions.dimensions.get(key));
            }
        }
    }

    /**
     * Sends the queued hits in order, overwriting each label with the current videoTitle so hits
     * queued before live metadata carry the program title.
     */
    private void flushPendingEvents() {
        if (!pendingEvents.isEmpty()) {
            for (HitBuilders.EventBuilder eventBuilder : pendingEvents) {
                eventBuilder.setLabel(videoTitle);
                tracker.send(eventBuilder.build());
            }
            pendingEvents.clear();
            Logger.debug("GoogleAnalyticsManager", "GA: release event builds");
        }
    }

    @Override
    public boolean onPlayerEvent(PlayerEvent playerEvent, String message, Bundle bundle) {
        // A load without videoJson is ignored entirely, leaving the previous video's state in
        // place.
        if (playerEvent == PlayerEvent.VIDEO_LOAD_SUCCESS) {
            String json = bundle.getString("videoJson");
            if (json == null) return false;
            // Reset before parsing so that checkpoints, counters and old dimensions don't carry
            // into the new video.
            resetState();

            try {
                JSONObject fullJsonObject = new JSONObject(bundle.getString("videoJson"));
                String videoType = fullJsonObject.optString("video_type");
                if (fullJsonObject.has("def_title"))
                    videoTitle = fullJsonObject.getString("def_title");
                // Only video_type "2" counts as not VOD; a missing type gives an empty string and
                // so VOD. If parsing fails, isVod keeps its previous value.
                isVod = !videoType.equalsIgnoreCase("2");
            } catch (JSONException e) { e.printStackTrace(); }

            // VOD applies dimensions now, so its hits fire directly; for other streams
            // metadataSent stays false and the load hit below is queued.
            if (isVod) {
                dimensions.loadDimensions();
                applyDimensions();
                Logger.debug("GoogleAnalyticsManager","GA: trackCustomDimension for VOD!");
                metadataSent = true;
            }

            sendEvent(
                    "video",
                    "video: player load",
                    videoTitle,
                    SdkConfig.getInstance().analytics.getCustomMetric(
                            SdkConfig.GoogleAnalyticsMetric.videoPlayerLoad,
                            30
                    ),
                    1,
                    metadataSent
            );
            // Start of the window that the playhead handler compares with playheadDelay.
            startTime = System.currentTimeMillis();
        } else if (playerEvent == PlayerEvent.NEW_PROGRAM_METADATA) {
            // Each new program replaces the dimensions; old keys are cleared first so none from
            // the previous program linger.
            if (metadataSent) clearDimensions();
            parseMetadata(bundle.getString("metaDataString"));

            // Set before flushing, so hits created from here on are sent directly.
            metadataSent = true;

            dimensions.loadDimensions();
            applyDimensions();
            Logger.debug("GoogleAnalyticsManager","GA: trackCustomDimension for Live!");
            flushPendingEvents();
        }
        return false;
    }

    @Override
    public boolean onEvent(DeviceDetector.PlayerEvent playerEvent, Bundle bundle) {
        // The googleanalytics object of the user data becomes userData, merged into the dimensions
        // the next time they are loaded; unparseable JSON leaves the previous value.
        if(playerEvent == DeviceDetector.PlayerEvent.EVENT_USER_DATA) {
            String userDataJson = bundle.getString("userData");
            if(userDataJson != null) {
                try {
                    userData = new JSONObject(userDataJson).optJSONObject("googleanalytics");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onStreamEvent(StreamEvent streamEvent, Bundle bundle) {
        int dimensionKey;
        String title, action;
        boolean firing;

        // Only the first start after a load or a pause sends video:start; a repeat while playing
        // is passed to the base listener instead.
        if (streamEvent == StreamEvent.VIDEO_STARTED) {
            if (!isPlaying) {
                sendEvent(
                        "video",
                        "video:start",
                        this.videoTitle,
                        SdkConfig.getInstance().analytics.getCustomMetric(
                                SdkConfig.GoogleAnalyticsMetric.videoStart,
                                31
                                ),
                        1,
                        metadataSent
                );
            } else return super.onStreamEvent(streamEvent, bundle);
            isPlaying = true;
            return false;
        } else if (streamEvent == StreamEvent.STREAMINFO_CONTENT_STARTED) {
            // An ad that began before playback started is never closed with an ad complete event,
            // but content start still ends it.
            if(isAdPlaying && isPlaying) {
                sendEvent(
                        "video",
                        "video: ad complete",
                        this.videoTitle,
                        SdkConfig.getInstance().analytics.getCustomMetric(
                                SdkConfig.GoogleAnalyticsMetric.videoAdComplete,
                                41
                        ),
                        1,
                        metadataSent
                );
            }
            isAdPlaying = false;
            // Falls through to the shared sendEvent at the end.
            title = this.videoTitle;
            dimensionKey = SdkConfig.getInstance().analytics.getCustomMetric(
                    SdkConfig.GoogleAnalyticsMetric.videoContentPlay,
                    32
            );
            firing = metadataSent;
            action = "video: content start";
        } else if (streamEvent == StreamEvent.STREAMINFO_AD_STARTED) {
            // Ad hits need isPlaying, but isAdPlaying is still set below for ads before playback,
            // so playhead counting and checkpoints pause during them.
            if (isPlaying) {
                 // A second ad while one is still marked as playing closes the first with an ad
                 // complete hit before the new ad start.
                 if (isAdPlaying) {
                     sendEvent(
                             "video",
                             "video: ad complete",
                             this.videoTitle,
                             SdkConfig.getInstance().analytics.getCustomMetric(
                                     SdkConfig.GoogleAnalyticsMetric.videoAdComplete,
                                     41
                             ),
                             1,
                             metadataSent
                     );
                 }

                sendEvent(
                        "video",
                        "video: ad start",
                        this.videoTitle,
                        SdkConfig.getInstance().analytics.getCustomMetric(
                                SdkConfig.GoogleAnalyticsMetric.videoAdStart,
                                40
                        ),
                        1,
                        metadataSent
                );
            }
            isAdPlaying = true;
            return false;
        } else if (streamEvent == StreamEvent.VIDEO_PAUSED) {
            // A pause sends its hit and clears isPlaying, so the next VIDEO_STARTED sends another
            // video:start; VIDEO_RESUMED instead restores isPlaying without a hit.
            sendEvent(
                    "video",
                    "video: pause",
                    videoTitle,
                    SdkConfig.getInstance().analytics.getCustomMetric(
                            SdkConfig.GoogleAnalyticsMetric.videoPause,
                            34
                    ),
                    1,
                    metadataSent
            );
            isPlaying = false;
            return false;
        } else if (streamEvent == StreamEvent.VIDEO_RESUMED) {
            isPlaying = true;
            return false;
        } else if (streamEvent == StreamEvent.VIDEO_ENDED) {
            isPlaying = false;
            // An end flagged as a stop clears isPlaying but sends no complete hit.
            if(bundle.getBoolean("isStopped", false)) {
                return false;
            }
            title = this.videoTitle;
            dimensionKey = SdkConfig.getInstance().analytics.getCustomMetric(
                    SdkConfig.GoogleAnalyticsMetric.videoComplete,
                    33
            );
            firing = metadataSent;
            action = "video: complete";
        } else if (streamEvent == StreamEvent.VIDEO_PLAYHEAD) {
            // For streams still waiting on metadata, once playheadDelay milliseconds have passed
            // since load, the dimensions are loaded anyway and the queue is sent. The map is
            // cleared first, so with no dimensions key configured nothing is applied.
            if (!metadataSent && System.currentTimeMillis() - startTime >
                    SdkConfig.getInstance().video.playheadDelay) {
                metadataSent = true;
                if(dimensions.dimensions != null) dimensions.dimensions.clear();
                dimensions.loadDimensions();
                applyDimensions();
                flushPendingEvents();
            }
            // ts is in milliseconds, and integer division gives whole seconds; a bundle without ts
            // is treated as second 0.
            long playhead = 0;
            if (bundle.containsKey("ts")) {
                playhead = bundle.getLong("ts") / 1000;
            }
            // Counts a second only when the playhead is exactly one second past the last one, and
            // any backward step or larger jump just resyncs. For example, last 4 then playhead 5
            // adds one, a following playhead of 9 sets last to 9 without counting, and a repeat of
            // 9 does nothing.
            if(!isAdPlaying) {
                if(playhead - lastPlayheadSecond == 1) {
                    lastPlayheadSecond++;
                    secondsViewed++;
                } else if(playhead - lastPlayheadSecond < 0
                        || playhead - lastPlayheadSecond > 1) {
                    lastPlayheadSecond = playhead;
                }
            }

            // Checkpoints are only for VOD content outside ads.
            if (!isVod || isAdPlaying) return false;
            // Quarter of the duration in whole seconds. For a duration of 125000 ms that is 125 /
            // 4 = 31, so the 25%, 50% and 75% checkpoints fire at seconds 31, 62 and 93.
            long durationQuarter = bundle.getLong("duration") / 1000 / 4;
            // Each checkpoint needs a playhead event on that exact second. The else-if chain sends
            // at most one per event, so when two checkpoints share a second the later one waits
            // for another event reporting that second.
            if (!handled10Seconds && playhead == 10) {
                handled10Seconds = true;
                title = this.videoTitle;
                dimensionKey = SdkConfig.getInstance().analytics.getCustomMetric(
                        SdkConfig.GoogleAnalyticsMetric.videoView10SecondsCheckPoint,
                        35
                );
                firing = metadataSent;
                action = "video: 10sec content viewed";
            } else if (!handled25Percent && playhead == durationQuarter) {
                handled25Percent = true;
                title = this.videoTitle;
                dimensionKey = SdkConfig.getInstance().analytics.getCustomMetric(
                        SdkConfig.GoogleAnalyticsMetric.videoView25CheckPoint,
                        36
                );
                firing = metadataSent;
                action = "video: 25% viewed";
            } else if (!handled50Percent && playhead == 2 * durationQuarter) {
                handled50Percent = true;
                title = this.videoTitle;
                dimensionKey = SdkConfig.getInstance().analytics.getCustomMetric(
                        SdkConfig.GoogleAnalyticsMetric.videoView50CheckPoint,
                        37
                );
                firing = metadataSent;
                action = "video: 50% viewed";
            } else if (!handled75Percent && playhead == 3 * durationQuarter) {
                handled75Percent = true;
                title = this.videoTitle;
                dimensionKey = SdkConfig.getInstance().analytics.getCustomMetric(
                        SdkConfig.GoogleAnalyticsMetric.videoView75CheckPoint,
                        38
                );
                firing = metadataSent;
                action = "video: 75% viewed";
            } else return false;
        } else return false;

        // Shared send for content start, complete and the checkpoints, each with value 1.
        sendEvent("video", action, title, dimensionKey, 1, firing);

        return false;
    }

    /**
     * Holds the dimension map applied to the tracker, keyed by the strings appended to "&cd".
     */
    private class CustomDimensions {
        private Map<String, String> dimensions;

        /**
         * Replaces the map with the remote settings fetched under the configured key, then merges
         * user values; with no key configured nothing changes, and no merge happens.
         */
        private void loadDimensions() {
            if (SdkConfig.getInstance().analytics.dimensionsKey != null) {
                dimensions = settings.fetch(
                        SdkConfig.getInstance().analytics.dimensionsKey
                );
                mergeUserDimensions();
            }
        }

        /**
         * Ensures a non-null map after the fetch, then lets userData values override remote ones
         * with the same key.
         */
        private void mergeUserDimensions() {
            if(dimensions == null) dimensions = new HashMap<>();
            if(userData != null) {
                Iterator<String> keysIterator = userData.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    dimensions.put(key, userData.optString(key));
                }
            }
        }
    }
}
