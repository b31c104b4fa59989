/*
 * Collects playback analytics for one player session and sends them as named events. The
 * constructor checks the tracker id and builds the DataPackager that holds player, device,
 * content, ad and location data. Unless the shared AnalyticsConfig flag is set, it also fetches
 * tracker settings, which supply the event endpoint, may replace the tracker id and may pause
 * sending. Each send method asks the packager to merge its stored sections with any event-specific
 * quality map, then hands the result to the EventDispatcher under an event name. Position ticks
 * feed PlaybackStats and emit a periodic playing event.
 */
package video.analytics.cva;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsClient {
    private String playerId;
    private String trackerId;
    private String configHost;
    private DataPackager packager;
    private EventDispatcher dispatcher;
    private PlaybackStats stats;
    private long startTime;
    private String bitrate;
    private long lastPlayingTime;

    public AnalyticsClient(String trackerId, String configHost, String playerId) {
        // Returning here leaves packager, dispatcher and stats null, which is the state the
        // packager null checks in the other methods test for; only markStart still does anything
        // on such a client.
        if (trackerId == null || trackerId.length() == 0) {
            Logger.fatal("CVASession", "trackerId is empty.");
            return;
        } else {
            this.trackerId = trackerId;
        }

        // A missing config host falls back to the built-in default, which the config request below
        // then uses.
        if (configHost == null || configHost.length() == 0)
            configHost = "https://config.analytics.example";

        this.configHost = configHost;

        // A missing player id is replaced by a generated one before player info is built.
        if (playerId == null || playerId.length() == 0)
            playerId = IdProvider.generateId();

        this.playerId = playerId;

        packager = new DataPackager();
        // Player info is built with the constructor's tracker id; a tracker id from the config
        // server below reaches player info only after reset().
        packager.createPlayerInfo(this.trackerId, this.playerId);

        dispatcher = new EventDispatcher();
        // The dispatcher starts paused exactly when the shared enabled flag is set, the same flag
        // that makes the branch below skip the config server.
        dispatcher.setPaused(AnalyticsConfig.getInstance().enabled);

        stats = new PlaybackStats();

        startTime = -1;
        bitrate = null;
        lastPlayingTime = -1;

        if (AnalyticsConfig.getInstance().enabled) {
            Logger.info("CVASession", "networkIsOnDebugMode = YES");
        }
        else {
            Logger.info("CVASession", "networkIsOnDebugMode = NO");

            String result = null;
            String configTrackerId = null;
            Boolean configIsEnabled = null;
            String pingUrl = null;

            if (this.configHost.length() > 0 && this.configHost.substring(this.configHost.length() -1).equals("/")) {
                this.configHost = this.configHost.substring(0, this.configHost.length() -1);
            }

            String configURLString = this.configHost + "/v1/trackers/" + this.trackerId;
            result = NetworkClient.sendRequest(configURLString);

            // A null or empty reply leaves all three settings null, which the checks below log as
            // errors.
            if (result != null && result.length() > 0) {
                Logger.warn("CVASession", "Config response: " + result);
                try {
                    JSONObject configJson = new JSONObject(result);

                    // getString and getBoolean throw on a missing key, and the three reads share
                    // one try, so a missing pingUrl also leaves trackerId and isEnabled unread.
                    pingUrl = configJson.getString("pingUrl");
                    configTrackerId = configJson.getString("trackerId");
                    configIsEnabled = configJson.getBoolean("isEnabled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Logger.error("CVASession", "No config response.");
            }

            if (pingUrl != null && pingUrl.length() > 0) {
                pingUrl = "https:" + pingUrl;
                AnalyticsConfig.getInstance().endpoint = pingUrl;
                Logger.debug("CVASession", "networkHost (" + pingUrl + ") is set from config server.");
            } else {
                Logger.error("CVASession", "Can not get pingUrl from config server.");
            }

            if (configTrackerId != null && configTrackerId.length() > 0) {
                // The replacement id is used by later customer payloads and by reset().
                this.trackerId = configTrackerId;
                Logger.debug("CVASession", "configTrackerId (" + configTrackerId + ") is set from config server.");
            }
            else {
                Logger.error("CVASession", "Can not get trackerId from config server.");
            }

            if (configIsEnabled != null) {
                Logger.debug("CVASession", "configIsEnabled (" + configIsEnabled + ") is set from config server.");

                // Only an explicit false pauses here; a missing flag leaves the dispatcher's
                // earlier paused state unchanged.
                if (configIsEnabled == false) {
                    Logger.debug("CVASession", "Cloud Video Analytics SDK is disabled from config server.");
                    dispatcher.setPaused(true);
                }

            } else {
                Logger.error("CVASession", "Can not get isEnabled from config server.");
            }
        }
    }

    /**
     * Times are whole seconds. An event is sent on the first call after construction or reset,
     * when at least the configured timeout has passed since the last one, or whenever timedCall is
     * false. With timeout 30 and the last send at 100, a call at 130 sends sec "30" and a call at
     * 129 sends nothing; the first call sends sec "0".
     */
    private void sendPlayingIfDue(Boolean timedCall, Boolean checkHotSpot) {
        if (packager == null)
            return;

        long now = System.currentTimeMillis() / 1000;
        long delta = 0;
        if (this.lastPlayingTime >= 0) {
            delta = now - this.lastPlayingTime;
        }
        Boolean shouldSend = this.lastPlayingTime < 0 || (delta >= AnalyticsConfig.getInstance().timeout) || timedCall == false;

        if (shouldSend) {
            stats.update();
            HashMap<String, String> spaceTimeDataMap = new HashMap<>();
            spaceTimeDataMap.put("sec", String.valueOf(delta));
            // Hot spots are sent only when requested, otherwise as an empty string; bitrate is
            // null until setBitrate has stored a value.
            spaceTimeDataMap.put("hot_spots", checkHotSpot ? stats.getHotSpots() : "");
            spaceTimeDataMap.put("bitrate", this.bitrate);
            Logger.debug("CVASession", stats.getHotSpots());
            Logger.debug("CVASession", stats.getSummary());

            HashMap<String, String> packedData = packager.packWatch(spaceTimeDataMap);

            ArrayList<HashMap<String, String>> qualityDataList = new ArrayList<>();
            qualityDataList.add(packedData);

            HashMap<String, String> finalData = this.packager.packAll(qualityDataList, true, true, false, true, false);

            dispatcher.track("playing", finalData);

            // Updated only when an event is sent, so skipped calls do not restart the interval.
            this.lastPlayingTime = now;
        }
    }

    /**
     * Every position is recorded in stats, but a playing event goes out only when sendPlayingIfDue
     * allows; a non-positive duration sends empty hot spots.
     */
    public void tick(long position, long duration) {
        if (packager == null)
            return;

        stats.addPosition(position, duration);
        sendPlayingIfDue(true, duration > 0);
    }

    /**
     * Null or empty values are ignored. The first value is only stored; each later one sends
     * bitrate_changed with the old and new values, e.g. "800" then "1200" gives q:p_bitrate=800
     * and q:bitrate=1200, even when both are equal.
     */
    public void setBitrate(String bitrate) {
        if (packager == null)
            return;

        if (bitrate == null || bitrate.length() == 0) {
            return;
        }

        if (this.bitrate == null || this.bitrate.length() <= 0) {
            this.bitrate = bitrate;
            return;
        } else {
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("q:p_bitrate", this.bitrate);
            dataMap.put("q:bitrate", bitrate);
            Logger.warn("CVASession", "Bitrate Changed: " + this.bitrate + " => " + bitrate);
            ArrayList<HashMap<String, String>> qualityData = new ArrayList<>();
            qualityData.add(dataMap);
            HashMap<String, String> finalData = this.packager.packAll(qualityData, true, true, false, false, false);
            dispatcher.track("bitrate_changed", finalData);
            this.bitrate = bitrate;
        }
    }

    public void setLocation(String lat, String lng) {
        if (packager == null)
            return;

        packager.packLocation(lat, lng);
    }

    /**
     * Content is packed before the checks below, so later events carry it even when no customer
     * payload is sent. The payload goes out only when the map has media_id and the built JSON has
     * a title; getString throws on a missing title, leaving videoTitle null.
     */
    public void sendContentMetadata(HashMap<String, String> content) {
        if (packager == null)
            return;

        HashMap<String, String> customData = new HashMap<>();
        customData.put("content_type", "main");
        packager.packDevice(customData);
        packager.packDevice(content);
        packager.packContent(content);

        JSONObject contentJson = packager.buildContentJson();

        String videoId = content.get("media_id");
        if (videoId == null) {
            Logger.warn("CVASession", "No video id. Escape sending customer content metadata.");
            return;
        }

        String videoTitle = null;
        try {
            videoTitle = contentJson.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (videoTitle == null) {
            Logger.warn("CVASession", "No video title. Escape sending customer content metadata.");
            return;
        }

        // Uses the current tracker id, which may be the one from the config server.
        dispatcher.sendCustomerPayload("put_content_start_metadata", contentJson, this.trackerId, videoId);
    }

    public void sendPlayerLoaded() {
        // packager is null only when the constructor returned early, and reset() keeps it so.
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, true, true, true);
        dispatcher.track("player_loaded", finalData);
    }

    /**
     * Metadata is packed first so that content_start includes the new content data.
     */
    public void sendContentStart(HashMap<String, String> content) {
        sendContentMetadata(content);

        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("content_start", finalData);
    }

    /**
     * Stores wall-clock milliseconds for sendVideoStart to measure against.
     */
    public void markStart() {
        this.startTime = System.currentTimeMillis();
    }


    public void addAdData(HashMap<String, String> data) {
        if (packager == null)
            return;

        packager.packAd(data);
    }

    public void sendVideoStart() {
        if (packager == null)
            return;

        HashMap<String, String> quality = new HashMap<>();
        // e.g. markStart at 1000 and a video start at 3500 gives "2500"; clearing startTime means
        // later calls send an empty quality map until markStart runs again.
        if (this.startTime != -1) {
            long delta = System.currentTimeMillis() - this.startTime;
            quality.put("q:start_time", String.valueOf(delta));
            this.startTime = -1;
        }

        ArrayList<HashMap<String, String>> qualityData = new ArrayList<>();
        qualityData.add(quality);

        HashMap<String, String> finalData = this.packager.packAll(qualityData, true, true, false, false, false);

        dispatcher.track("video_start", finalData);
    }

    /**
     * The map given to sendContentMetadata holds only content_type ad, so that method packs it and
     * then returns at the missing media_id check without a customer payload.
     */
    public void sendAdStart(HashMap<String, String> adData) {
        addAdData(adData);

        HashMap<String, String> customData = new HashMap<>();
        customData.put("content_type", "ad");
        sendContentMetadata(customData);

        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, true, false, false);

        dispatcher.track("ad_start", finalData);
    }

    public void sendLinearMetadata(HashMap<String, String> content) {
        if (packager == null)
            return;

        packager.packChannel(content);
        packager.packLiveContent(content);
        JSONObject contentJson = packager.buildLiveContentJson();

        // Here the id key is event_id and the payload goes to the events path; the title check is
        // the same.
        String eventId = content.get("event_id");
        if (eventId == null) {
            Logger.warn("CVASession", "No video id. Escape sending customer linear metadata.");
            return;
        }

        String videoTitle = null;
        try {
            videoTitle = contentJson.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (videoTitle == null) {
            Logger.warn("CVASession", "No video title. Escape sending customer linear metadata.");
            return;
        }

        dispatcher.sendCustomerPayload("put_program_changed_metadata", contentJson, this.trackerId, eventId);
    }

    public void sendPlayFail() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("play_fail", finalData);
    }

    public void sendProgramChanged(HashMap<String, String> content) {
        // Linear metadata is packed first so program_changed carries the new program data.
        sendLinearMetadata(content);

        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, true, true);
        dispatcher.track("program_changed", finalData);
    }

    public void sendRebuffer() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("rebuffer", finalData);
    }

    public void sendVideoComplete() {
        // Forces a playing event with hot spots regardless of the interval, so the stretch before
        // completion is reported.
        sendPlayingIfDue(false, true);

        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("video_complete", finalData);
    }

    public void sendAdFirstQuarter() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, true, false, false);
        dispatcher.track("ad_first_quarter", finalData);
    }

    public void sendAdSecondQuarter() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, true, false, false);
        dispatcher.track("ad_second_quarter", finalData);
    }

    public void sendAdThirdQuarter() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, true, false, false);
        dispatcher.track("ad_third_quarter", finalData);
    }

    public void sendAdComplete() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, true, false, false);
        dispatcher.track("ad_complete", finalData);

        // After the ad completes, content_type is packed back to main for the events that follow.
        HashMap<String, String> customData = new HashMap<>();
        customData.put("content_type", "main");
        packager.packDevice(customData);
    }

    public void sendInteractionPause() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("interaction_video_pause", finalData);
    }

    public void sendInteractionStop() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("interaction_video_stop", finalData);
    }

    public void sendInteractionPlay() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("interaction_video_play", finalData);
    }

    public void sendInteractionSeek() {
        if (packager == null)
            return;

        HashMap<String, String> finalData = packager.packAll(null, true, true, false, false, false);
        dispatcher.track("interaction_video_seek", finalData);
    }

    /**
     * Rebuilds player info with the current trackerId, which may be the one from the config
     * server. The dispatcher and its queue are kept. A client without a trackerId stays empty.
     */
    public void reset() {
        if (packager == null)
            return;

        // Replacing the packager discards the old instance and what it held; only player info is
        // rebuilt.
        this.packager = new DataPackager();
        packager.createPlayerInfo(this.trackerId, this.playerId);

        this.startTime = -1;
        this.bitrate = null;
        this.stats = new PlaybackStats();
        // With lastPlayingTime at -1 the next tick sends a playing event at once, and stats starts
        // empty.
        this.lastPlayingTime = -1;
    }
}
