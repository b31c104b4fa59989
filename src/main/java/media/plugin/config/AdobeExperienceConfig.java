/*
 * Reads the Adobe Experience plugin section, rooted at "plugins/adobeExperienceConfig/", through
 * the PluginConfig path lookups. When a mapping node exists, the constructor pulls out the ad,
 * chapter and video context objects and copies up to four mapping sub-objects into one mappings
 * object keyed by name.
 */
package media.plugin.config;

import com.anvato.androidsdk.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class AdobeExperienceConfig extends PluginConfig {

    public JSONObject adContext;
    public JSONObject videoContext;
    public JSONObject chapterContext;
    public JSONObject mappings;

    /**
     * chapterMapping starts at 0, and adMapping and adBreakMapping are not assigned anywhere in
     * this class.
     */
    public Integer chapterMapping = 0;
    public Map<String, String> adMapping;
    public Map<String, String> adBreakMapping;

    public AdobeExperienceConfig() {
        super("plugins/adobeExperienceConfig/", SdkConfig.getDefaults(SdkConfig.AdobeExperienceKey.class), SdkConfig.PluginType.adobeExperience, SdkConfig.AdobeExperienceKey.class);
        // Without a mapping node, every context field and mappings stay null, so callers must
        // null-check them.
        if (getJsonObject("plugins/adobeExperienceConfig/mapping") != null) {
            adContext = getJsonObject("plugins/adobeExperienceConfig/mapping/ad/context");
            chapterContext = getJsonObject("plugins/adobeExperienceConfig/mapping/chapter/context");
            videoContext = getJsonObject("plugins/adobeExperienceConfig/mapping/video/context");

            mappings = new JSONObject();

            addMapping("adBreak", "plugins/adobeExperienceConfig/mapping/adBreak");
            addMapping("ad", "plugins/adobeExperienceConfig/mapping/ad");
            addMapping("video", "plugins/adobeExperienceConfig/mapping/video");
            addMapping("chapter", "plugins/adobeExperienceConfig/mapping/chapter");
        }
    }

    /**
     * Absent paths are skipped, so mappings holds only keys whose node exists; a JSONException
     * from put is logged as a warning and that key is left out.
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
