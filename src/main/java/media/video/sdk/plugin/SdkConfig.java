/*
 * Holds the SDK's config JSON in static state, and on each init builds a new instance whose facets
 * read their own child nodes. Most facets get an empty object when their node is missing, so they
 * fall back to defaults; Features and Location keep null and check for it on each lookup. Metadata
 * also builds a PluginConfig that walks the same static tree by path, so the tree must be set
 * before the instance is built. The nested enums list key names.
 */
package media.video.sdk.plugin;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import media.plugin.config.GoogleAnalyticsConfig;
import media.plugin.config.MoatConfig;

/**
 * The SDK's one config tree. It is null until {@link #init(JSONObject)}; init keeps the tree and
 * fills each facet from the node that bears its name.
 */
public class SdkConfig {

    private static SdkConfig instance;
    /**
     * Static so that PluginConfig can walk it without holding the instance; each init replaces it
     * wholesale.
     */
    private static JSONObject json;

    public Features features;
    public Options options;
    public Settings settings;
    public Location location;
    public Playhead playhead;
    public Video video;
    public Metadata metadata;
    public GoogleAnalyticsConfig analytics;
    public MoatConfig moat;

    public static void init(JSONObject config) {
        // Must be assigned before the constructor runs, because the constructor and Metadata's
        // PluginConfig both read it. config must be non-null, since the constructor calls methods
        // on it directly.
        json = config;
        instance = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * The tree init kept; null before init.
     */
    static JSONObject getJson() {
        return json;
    }

    /**
     * Maps each constant's name of keyClass to null, so a key the tree leaves unset reads as null.
     */
    public static HashMap<String, String> getDefaults(Class<? extends Enum<?>> keyClass) {
        HashMap<String, String> defaults = new HashMap<>();
        for (Enum<?> key : keyClass.getEnumConstants()) {
            defaults.put(key.toString(), null);
        }
        return defaults;
    }

    private SdkConfig() {
        // Features and Location get the raw child, which may be null; the other facets go through
        // node, which substitutes an empty object.
        features = new Features(json.optJSONObject("features"));
        options = new Options(node("options"));
        settings = new Settings(node("settings"));
        location = new Location(json.optJSONObject("location"));
        playhead = new Playhead(node("playhead"));
        video = new Video(node("video"));
        metadata = new Metadata(node("metadata"));
        analytics = new GoogleAnalyticsConfig();
        moat = new MoatConfig();
    }

    private static JSONObject node(String name) {
        // optJSONObject also returns null when the child exists but is not an object, such as
        // "options": true, so that case also becomes an empty object.
        JSONObject node = json.optJSONObject(name);
        return node == null ? new JSONObject() : node;
    }

    public static class Features {
        private final JSONObject node;

        Features(JSONObject node) {
            this.node = node;
        }

        public boolean isEnabled(PluginType type) {
            // Enabled only when the key under "features" is true or a string optBoolean reads as
            // true; a missing node or key gives false.
            return node != null && node.optBoolean(type.toString(), false);
        }
    }

    public static class Options {
        public boolean heartbeatV2;

        Options(JSONObject node) {
            heartbeatV2 = node.optBoolean("heartbeatV2", false);
        }
    }

    /**
     * The string values of the "settings" node, plus its "extraJson" object.
     */
    public static class Settings extends HashMap<String, String> {
        public JSONObject extraJson;

        Settings(JSONObject node) {
            Iterator<String> keys = node.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = node.opt(key);
                // Numbers, booleans, objects and arrays are skipped, so a setting written as 5
                // rather than "5" is absent from the map.
                if (value instanceof String) {
                    put(key, (String) value);
                }
            }
            // Read separately because the loop above keeps only string values; stays null when
            // missing or not an object.
            extraJson = node.optJSONObject("extraJson");
        }
    }

    public static class Location {
        private final JSONObject node;

        Location(JSONObject node) {
            this.node = node;
        }

        public String get(LocationKey key) {
            // The null fallback makes a missing coordinate read as null rather than an empty
            // string; a numeric 12.5 comes back as "12.5".
            return node == null ? null : node.optString(key.toString(), null);
        }
    }

    public static class Playhead {
        public long thresholdMs;

        Playhead(JSONObject node) {
            // Defaults to 0 when the key is missing or cannot be read as a number.
            thresholdMs = node.optLong("thresholdMs", 0L);
        }
    }

    public static class Video {
        public boolean enabled;
        public long playheadDelay;

        Video(JSONObject node) {
            enabled = node.optBoolean("enabled", false);
            playheadDelay = node.optLong("playheadDelay", 0L);
        }
    }

    public static class Metadata {
        public PluginConfig pluginConfig;
        public JSONObject contentFields;
        public JSONObject adFields;
        public JSONObject channelFields;
        public boolean adFieldsEnabled;
        public boolean channelFieldsEnabled;

        Metadata(JSONObject node) {
            // Reads the static tree under "metadata/", which is the same object as node whenever
            // the tree's "metadata" child is an object. Every metadata key starts as null.
            pluginConfig = new PluginConfig("metadata/", getDefaults(MetadataKeys.class), null, MetadataKeys.class);
            contentFields = node.optJSONObject("contentFields");
            adFields = node.optJSONObject("adFields");
            channelFields = node.optJSONObject("channelFields");
            adFieldsEnabled = node.optBoolean("adFieldsEnabled", false);
            channelFieldsEnabled = node.optBoolean("channelFieldsEnabled", false);
        }
    }

    /**
     * A config value that names the key it is resolved by.
     */
    public static class ConfigValue {
        private final String key;

        public ConfigValue(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Constant names are the keys Features.isEnabled reads under "features", so renaming one
     * changes which flag it checks.
     */
    public enum PluginType {
        adobeExperience,
        akamaiqos,
        api,
        auth,
        chromecast,
        cloudvideoanalytics,
        comscore,
        comscorevce,
        conviva,
        dfp,
        freewheel,
        googleanalytics,
        googledcm,
        heartbeat,
        heartbeatNielsen,
        moat,
        nielsendcr,
        nielsenocr,
        nielsentvr,
        openmeasurement,
        openpixel,
        pal
    }

    /**
     * Names of the "settings" node.
     */
    public enum ConfigKey {
        appname,
        brandname,
        c2,
        c3,
        c4,
        configUrl,
        enableGeoLocation,
        implementation_id,
        project_id,
        trackerId
    }

    /**
     * Names that Location.get reads from the "location" node.
     */
    public enum LocationKey {
        latitude,
        longitude
    }

    /**
     * Each name becomes a PluginConfig key for the "metadata/" node, starting as null.
     */
    public enum MetadataKeys {
        adLoadType,
        adModel,
        airDate,
        assetID,
        channel,
        isFullEpisode,
        length,
        program,
        segA,
        segB,
        segC,
        title,
        vcID
    }

    /**
     * An empty key enum makes getDefaults return an empty map and applyConfig set nothing.
     */
    public enum AdobeExperienceKey {
    }

    public enum AkamaiQosKey {
    }

    public enum ApiKey {
    }

    public enum AuthorizationKey {
        chromecast,
        download
    }

    public enum ChromecastKey {
    }

    public enum CloudVideoAnalyticsKey {
    }

    public enum ComscoreKey {
    }

    public enum ComscoreVceKey {
        device,
        did_x,
        impl_type,
        platform
    }

    public enum ConvivaKey {
    }

    public enum DfpKey {
        clientSide
    }

    public enum DfpClientSideKey {
        adsRequestTimeout,
        bitrate,
        loadVideoTimeout,
        vastLoadTimeout
    }

    public enum FreewheelKey {
        siteId;

        public final String jsonName;

        /**
         * jsonName is the constant's declared name, so siteId carries "siteId".
         */
        FreewheelKey() {
            jsonName = name();
        }
    }

    public enum GoogleAnalyticsKey {
        tracker_id
    }

    public enum GoogleAnalyticsDimension {
        videoSecondsViewed
    }

    public enum GoogleAnalyticsMetric {
        videoAdComplete,
        videoAdStart,
        videoComplete,
        videoContentPlay,
        videoPause,
        videoPlayerLoad,
        videoStart,
        videoView10SecondsCheckPoint,
        videoView25CheckPoint,
        videoView50CheckPoint,
        videoView75CheckPoint
    }

    public enum GoogleDcmKey {
    }

    public enum HeartbeatKey {
    }

    public enum MoatKey {
        partnerCode
    }

    public enum NielsenDcrKey {
    }

    public enum NielsenHeartbeatKey {
    }

    public enum NielsenOcrKey {
        app_id,
        C9,
        device_group,
        did_android_id,
        did_google_adv_id,
        platform
    }

    public enum NielsenTvrKey {
    }

    public enum OpenMeasurementKey {
    }

    public enum OpenPixelKey {
        dv_app,
        dv_sdk,
        dv_type,
        ximpid
    }

    public enum PalKey {
    }
}
