/*
 * Holds one process-wide set of analytics settings: on/off and logging flags, an endpoint, token
 * and timeout, and six tables that pair caller keys with the keys sent upstream. The single
 * instance is built lazily by getInstance, whose constructor fills the tables and defaults, so
 * every reader shares the same maps and flags. DataPackager hands these tables to
 * MapConverter.mapKeys and reads logEnabled to decide whether location data is packed. CvaManager
 * sets logEnabled and the log level once at startup.
 */
package video.analytics.cva;

import java.util.HashMap;

public class AnalyticsConfig {
    public Boolean enabled;
    public Boolean logEnabled;
    public String endpoint;
    public String token;
    public double timeout;

    /**
     * Each map pairs a caller key with a wire key, e.g. device_type with d:type; the content and
     * live content tables pair each name with itself.
     */
    public HashMap<String, String> deviceKeyMap;
    public HashMap<String, String> watchKeyMap;
    public HashMap<String, String> contentKeyMap;
    public HashMap<String, String> liveContentKeyMap;
    public HashMap<String, String> channelKeyMap;
    public HashMap<String, String> adKeyMap;

    /**
     * Created on the first getInstance call and kept for the life of the process; nothing in this
     * class clears it.
     */
    private static AnalyticsConfig instance = null;

    private AnalyticsConfig() {
        initMaps();
        initFlags();
        initDefaults();
    }

    public static AnalyticsConfig getInstance() {
        if (instance == null) {
            instance = new AnalyticsConfig();
        }
        return instance;
    }

    private void initMaps() {
        deviceKeyMap = new HashMap<>();
        deviceKeyMap.put("content_type", "a:type");
        deviceKeyMap.put("device_type", "d:type");
        deviceKeyMap.put("device_operation_system", "d:os");
        deviceKeyMap.put("media_id", "a:id");
        deviceKeyMap.put("player_type", "p:type");
        deviceKeyMap.put("player_version", "p:ver");
        deviceKeyMap.put("stream_type", "a:stream_type");
        deviceKeyMap.put("user_id", "u:id");

        channelKeyMap = new HashMap<>();
        channelKeyMap.put("channel_id", "l:channel_id");
        channelKeyMap.put("event_id", "l:event_id");
        channelKeyMap.put("event_type", "l:event_type");

        adKeyMap = new HashMap<>();
        adKeyMap.put("ad_id", "ad:id");
        adKeyMap.put("ad_name", "ad:ad_name");
        adKeyMap.put("pod_name", "ad:pod_name");
        adKeyMap.put("pod_position", "ad:pod_pos");

        contentKeyMap = new HashMap<>();
        contentKeyMap.put("title", "title");
        contentKeyMap.put("description", "description");
        contentKeyMap.put("programName", "programName");
        contentKeyMap.put("seasonNumber", "seasonNumber");
        contentKeyMap.put("episodeNumber", "episodeNumber");
        contentKeyMap.put("thumbnailUrl", "thumbnailUrl");
        contentKeyMap.put("videoSrc", "videoSrc");
        contentKeyMap.put("videoType", "videoType");
        contentKeyMap.put("publishedTime", "publishedTime");
        contentKeyMap.put("duration", "duration");
        contentKeyMap.put("customData", "customData");

        liveContentKeyMap = new HashMap<>();
        liveContentKeyMap.put("title", "title");
        liveContentKeyMap.put("description", "description");
        liveContentKeyMap.put("programName", "programName");
        liveContentKeyMap.put("seasonNumber", "seasonNumber");
        liveContentKeyMap.put("episodeNumber", "episodeNumber");
        liveContentKeyMap.put("thumbnailUrl", "thumbnailUrl");
        liveContentKeyMap.put("startTime", "startTime");
        liveContentKeyMap.put("endTime", "endTime");
        liveContentKeyMap.put("publishedTime", "publishedTime");
        liveContentKeyMap.put("duration", "duration");
        liveContentKeyMap.put("customData", "customData");

        watchKeyMap = new HashMap<>();
        watchKeyMap.put("sec", "w:sec");
        watchKeyMap.put("hot_spots", "w:hs");
        watchKeyMap.put("bitrate", "q:bitrate");
    }

    private void initFlags() {
        this.enabled = Boolean.FALSE;
    }

    /**
     * These defaults are in place before any caller can change the public fields: timeout 10.0 and
     * logging off.
     */
    private void initDefaults() {
        this.timeout = 10.0;
        this.logEnabled = Boolean.FALSE;
    }

    // values outside the range of log levels are ignored
    public void setLogLevel(int value) {
        // The accepted range runs from the ordinal of verbose to the ordinal of off, and the value
        // indexes values() directly, so setLogLevel(k) picks the level whose ordinal is k;
        // CvaManager passes 0.
        if (value >= Logger.LogLevel.verbose.ordinal() && value <= Logger.LogLevel.off.ordinal()) {
            Logger.LogLevel[] levels = Logger.LogLevel.values();
            Logger.level = levels[value];
        }
    }
}
