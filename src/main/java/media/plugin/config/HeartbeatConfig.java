/*
 * Reads the heartbeat plugin section rooted at "plugins/heartbeat/". When a mapping node exists it
 * reads ad and chapter enable flags, the ad, chapter and video context objects, and gathers up to
 * four mapping sub-objects into one mappings object keyed by name. It also builds its own
 * NielsenHeartbeatConfig for the nested nielsen section.
 */
package media.plugin.config;

import com.anvato.androidsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class HeartbeatConfig extends PluginConfig {

    public JSONObject adContext;
    public JSONObject chapterContext;
    public JSONObject videoContext;
    public JSONObject mappings;
    public boolean chapterEnabled;
    public boolean adEnabled;

    public boolean adEnabledFlag;
    public boolean chapterEnabledFlag;
    public boolean showChapters = false;
    public boolean showAdBreaks = true;
    /**
     * Created during field initialization, after the superclass constructor, so each
     * HeartbeatConfig owns a separate nested config.
     */
    public NielsenHeartbeatConfig nielsenConfig = new NielsenHeartbeatConfig();

    public HeartbeatConfig() {
        super("plugins/heartbeat/", SdkConfig.getDefaults(SdkConfig.HeartbeatKey.class), SdkConfig.PluginType.heartbeat, SdkConfig.HeartbeatKey.class);
        // chapterEnabled and adEnabled default to true only inside this branch; without a mapping
        // node they stay false and the context fields and mappings stay null.
        if (getJsonObject("plugins/heartbeat/mapping") != null) {
            chapterEnabled = getBoolean("plugins/heartbeat/mapping/chapter/enabled", true);
            adEnabled = getBoolean("plugins/heartbeat/mapping/ad/enabled", true);

            adContext = getJsonObject("plugins/heartbeat/mapping/ad/context");
            chapterContext = getJsonObject("plugins/heartbeat/mapping/chapter/context");
            videoContext = getJsonObject("plugins/heartbeat/mapping/video/context");

            mappings = new JSONObject();

            addMapping("adBreak", "plugins/heartbeat/mapping/adBreak");
            addMapping("ad", "plugins/heartbeat/mapping/ad");
            addMapping("video", "plugins/heartbeat/mapping/video");
            addMapping("chapter", "plugins/heartbeat/mapping/chapter");

        }
    }

    /**
     * Absent paths are skipped; a put failure is logged as a warning and that key is left out of
     * mappings.
     */
    private void addMapping(String key, String path){
        JSONObject object = getJsonObject(path);
        if (object != null) {
            try {
                mappings.put(key, object);
            } catch (JSONException ex) {
                Logger.warn(TAG, "Unable to parse config obj: " + key + "->" + path);
            }
        }
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }


}
