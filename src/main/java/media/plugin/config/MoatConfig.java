/*
 * Reads the Moat plugin section rooted at "plugins/moat/" and, when an adIds node exists, keeps it
 * and points the inherited dimensionsKey at that path.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class MoatConfig extends PluginConfig {

    public JSONObject adIds;

    public MoatConfig() {
        super("plugins/moat/", SdkConfig.getDefaults(SdkConfig.MoatKey.class), SdkConfig.PluginType.moat, SdkConfig.MoatKey.class);
        // Without adIds, the adIds field stays null and dimensionsKey is left untouched.
        if (getJsonObject("plugins/moat/adIds") != null) {
            adIds = getJsonObject("plugins/moat/adIds");
            dimensionsKey = "plugins/moat/adIds";
        }
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
