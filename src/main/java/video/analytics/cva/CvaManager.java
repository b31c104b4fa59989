/*
 * Turns player, device and stream callbacks into calls on the shared CvaTracker, keeping enough
 * playback state to report each milestone once and in order. The constructor reads tracker
 * settings from SdkConfig, configures AnalyticsConfig and creates the tracker; the three listener
 * methods then dispatch on the event type and always return false. Flags for video start,
 * buffering, ad playback, SDK readiness and playlist completion, plus three metadata maps reused
 * across events, carry state between callbacks. Several flag checks run inside synchronized(this)
 * blocks, and ending the session is deferred 500 ms through a Handler.
 */
package video.analytics.cva;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.anvato.androidsdk.util.Logger;

import app.analytics.DeviceDetector;
import analytics.trackers.BaseMetadataListener;
import media.video.sdk.plugin.SdkConfig;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CvaManager extends BaseMetadataListener {

    /**
     * Set from video_type on each load success; it decides whether playhead reports carry a
     * duration and whether stream_type is vod or linear.
     */
    private boolean isVod = false;
    private CvaTracker tracker;
    private AnalyticsConfig config;

    private Boolean bufferStarted;
    private Boolean videoStarted;
    private Boolean adPlaying;
    private Boolean sdkReady;
    private Boolean playlistCompleted;

    /**
     * The media, ad and program maps are filled key by key and never cleared here, so values from
     * an earlier item stay until overwritten.
     */
    private HashMap<String, Object> mediaMetadata;
    /* AD */
    private HashMap<String, Object> adMetadata;
    /* Event */
    private HashMap<String, Object> eventMetadata;

    private Handler handler;
    /**
     * Posted on VIDEO_ENDED and run on the handler's thread.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            endSession();
        }
    };

    public CvaManager(Context context) {

        String trackerId = SdkConfig.getInstance().settings.get(
                SdkConfig.ConfigKey.trackerId.toString());

        String configUrl = SdkConfig.getInstance().settings.get(
                SdkConfig.ConfigKey.configUrl.toString());

        // logEnabled takes the value of the enableGeoLocation setting; Boolean.valueOf gives false
        // for a null or non-true string, which also skips the location block below.
        Boolean enableLog = Boolean.valueOf(SdkConfig.getInstance().settings.get(
                SdkConfig.ConfigKey.enableGeoLocation.toString()));

        config = AnalyticsConfig.getInstance();
        config.setLogLevel(0);
        config.logEnabled = enableLog;


        // The player id is null; because CvaTracker is a singleton, a second CvaManager reuses the
        // first tracker and its ids.
        tracker = CvaTracker.init(context, trackerId, configUrl, null);

        if (enableLog) {
            String latitude = SdkConfig.getInstance().location.get(
                    SdkConfig.LocationKey.latitude);
            String longitude = SdkConfig.getInstance().location.get(
                    SdkConfig.LocationKey.longitude);
            if (latitude != null && longitude != null) {
                tracker.setLocation(latitude, longitude);
            }
        }

        mediaMetadata = new HashMap<String, Object>();
        adMetadata = new HashMap<String, Object>();
        eventMetadata = new HashMap<String, Object>();
        videoStarted = Boolean.FALSE;
        sdkReady = Boolean.FALSE;
        bufferStarted = Boolean.FALSE;
        adPlaying = Boolean.FALSE;
        playlistCompleted = Boolean.FALSE;

        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        handler = new Handler();

        Log.v("CVAManager", "GoogleCloudMediaAnalytics initialized. Version:" + tracker.getVersion());
    }

    private void endSession() {
        // Removing pending copies first means that if VIDEO_ENDED was posted twice, the session is
        // ended only once.
        handler.removeCallbacks(finishRunnable);
        synchronized (this) {
            // trackPlaylistComplete and trackVideoEnded both send video complete, so it is skipped
            // here when the playlist already reported it.
            if (!playlistCompleted) {
                tracker.trackVideoEnded();
            }

            tracker.endSession();
        }
    }

    @Override
    public boolean onPlayerEvent(PlayerEvent event, String data, Bundle extras) {
        if (event == PlayerEvent.SDK_READY) {
            // Only the first SDK_READY sends the player loaded call.
            if (this.sdkReady == false) {
                tracker.initSdk();
                this.sdkReady = true;
            }
        } else if (event == PlayerEvent.VIDEO_LOAD_SUCCESS) {
            String videoJson = extras.getString("videoJson");
            if (videoJson == null) return false;
            try {
                JSONObject jObj = new JSONObject(extras.getString("videoJson"));
                // A video_type of "2" marks linear content; anything else, including a missing
                // field that optString turns into an empty string, counts as VOD.
                isVod = !jObj.optString("video_type").equalsIgnoreCase("2");
                String uploadId = jObj.optString("upload_id");
                // A non-empty xurl replaces upload_id as media_id, e.g. upload_id 42 with xurl abc
                // sends media_id abc.
                mediaMetadata.put("media_id", uploadId);
                String xurl = jObj.optString("xurl");
                if (xurl != null && xurl.length() > 0)
                    mediaMetadata.put("media_id", xurl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed, sending whatever isVod and media_id held before.
            mediaMetadata.put("stream_type", isVod ? "vod" : "linear");
            tracker.sendVideoInfo(mediaMetadata);
        } else if (event == PlayerEvent.VIDEO_LOAD_STARTED) {
            tracker.trackLoadStart();
        } else if (event == PlayerEvent.VIDEO_LOAD_FAILURE) {
            tracker.trackLoadFailure();
        } else if (event == PlayerEvent.NEW_PROGRAM_METADATA) {
            try {
                String metaDataString = extras.getString("metaDataString");
                JSONObject jsonMetaData = new JSONObject(metaDataString);

                // getString throws when eventid is missing, so the catch below drops the whole
                // update; a missing event object just leaves channel_id empty.
                String beaconId = jsonMetaData.getString("eventid");
                String channelId = "";
                JSONObject eventObject = jsonMetaData.optJSONObject("event");
                if (eventObject != null) {
                    channelId = eventObject.getString("def_callsign");
                }

                // without an upid the beacon id is reported instead
                String upId = jsonMetaData.optString("upid", null);
                // Example: {"eventid":"e1","upid":"u9"} sends event_type upid and event_id u9,
                // while {"eventid":"e1"} sends beacon and e1.
                String eventType = upId == null ? "beacon" : "upid";
                eventMetadata.put("event_type",eventType);
                String eventId = upId == null ? beaconId : upId;
                eventMetadata.put("event_id", eventId);
                eventMetadata.put("channel_id", channelId);
                tracker.sendEventMetadata(eventMetadata);
            } catch (JSONException |NullPointerException e) {
                Logger.error("CVAManager","Can't get metadata for Live");
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onEvent(final DeviceDetector.PlayerEvent event, final Bundle extras) {
        if (event == DeviceDetector.PlayerEvent.EVENT_SEEK_STARTED) {
            tracker.trackSeekStart();
        } else if (event == DeviceDetector.PlayerEvent.EVENT_AD_25_PERCENT) {
            tracker.trackAd25Percent();
        } else if (event == DeviceDetector.PlayerEvent.EVENT_AD_50_PERCENT) {
            tracker.trackAd50Percent();
        } else if (event == DeviceDetector.PlayerEvent.EVENT_AD_75_PERCENT) {
            tracker.trackAd75Percent();
        } else if (event == DeviceDetector.PlayerEvent.EVENT_AD_COMPLETE) {
            synchronized(this) {
                // Ad completion is reported only for an ad that STREAMINFO_AD_STARTED opened, so a
                // repeated complete, or one for an ad already closed by content start, sends
                // nothing.
                if (adPlaying == true) {
                    tracker.trackAdComplete();
                    adPlaying = false;
                }
            }
            // Clearing the flag makes the next buffering after an ad go unreported.
            bufferStarted = false;
        }
        return false;
    }

    @Override
    public boolean onStreamEvent(final StreamEvent event, final Bundle extras) {
        if (event == StreamEvent.VIDEO_STARTED) {
            synchronized(this) {
                // Playback start is sent at most once per manager, whether triggered here, by an
                // ad start or by a content start.
                if (videoStarted == false) {
                    tracker.trackPlaybackStart();
                    videoStarted = true;
                }
            }
        } else if (event == StreamEvent.VIDEO_BUFFERING_STARTED) {
            // Buffering before any playback start is ignored.
            if (!videoStarted) {
                return false;
            }
            // the first buffering after a start is not reported
            if (bufferStarted == false) {
                bufferStarted = true;
                return false;
            }
            tracker.trackBuffering();
        } else if (event == StreamEvent.VIDEO_PLAYHEAD) {
            // Playhead ticks are dropped while an ad is playing or when the extras flag the
            // current item as an ad.
            Boolean curIsAd = extras.getBoolean("curIsAd");
            if(adPlaying || curIsAd){
                return false;
            }
            if (!extras.getBoolean("isAd") && isVod) {
                /* VOD PLAYBACK: POSITION AND DURATION */
                long ts = extras.getLong("ts") / 1000;
                long dur = extras.getLong("duration") / 1000;
                tracker.trackPlayhead(ts, dur);
            } else if (!extras.getBoolean("isAd") && !isVod) {
                /* LIVE PLAYBACK DURATION 0 */
                long ts = extras.getLong("ts") / 1000;
                tracker.trackPlayhead(ts, 0);
            }
        } else if (event == StreamEvent.STREAMINFO_ADPOD_STARTED) {
            String podName = extras.getString("type");
            // The pod name stays in adMetadata and goes out with the next ad start.
            adMetadata.put("pod_name",podName);
        } else if (event == StreamEvent.STREAMINFO_AD_STARTED) {
            synchronized(this) {
                if (videoStarted == false) {
                    tracker.trackPlaybackStart();
                    videoStarted = true;
                }
            }
            String adID = extras.getString("adID");
            adMetadata.put("ad_id",adID);
            // With the flag set here, the next buffering, even the first after the ad starts, is
            // reported.
            bufferStarted = true;
            tracker.sendAdMetadata(adMetadata);
            adPlaying = true;
        } else if (event == StreamEvent.VIDEO_PLAYBACK_ERROR) {
            tracker.trackLoadFailure();
        } else if (event == StreamEvent.VIDEO_BITRATE_CHANGED) {
            // A missing bitrate is sent as "0".
            String bitrateString = String.valueOf(extras.getInt("bitrate", 0));
            tracker.trackBitrate(bitrateString);
        } else if (event == StreamEvent.VIDEO_PAUSED) {
            tracker.trackPause();
        } else if (event == StreamEvent.VIDEO_RESUMED) {
            tracker.trackResume();
        } else if (event == StreamEvent.VIDEO_ENDED) {
            // the session is ended shortly after the video ends
            handler.postDelayed(finishRunnable, 500L);
        } else if (event == StreamEvent.VIDEO_PLAYLIST_COMPLETED) {
            // Runs under the same lock as endSession, so the flag and the complete call change
            // together.
            synchronized(this) {
                tracker.trackPlaylistComplete();
                playlistCompleted = true;
            }
        } else if (event == StreamEvent.STREAMINFO_CONTENT_STARTED) {
            synchronized(this) {
                if (videoStarted == false) {
                    tracker.trackPlaybackStart();
                    videoStarted = true;
                }
                // An ad still open when content starts is closed first, so ad complete precedes
                // the content metadata.
                if (adPlaying == true){
                    tracker.trackAdComplete();
                    adPlaying = false;
                }
                tracker.sendContentMetadata(mediaMetadata);
            }
            // Content start, like ad start, makes the next buffering reportable.
            bufferStarted = true;
        }
        return false;
    }
}
