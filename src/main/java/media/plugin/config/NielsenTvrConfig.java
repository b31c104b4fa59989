/*
 * Reads the Nielsen TVR plugin section rooted at "plugins/nielsentvr/" and exposes its mapping
 * node as a public JSON field.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class NielsenTvrConfig extends PluginConfig {

    public JSONObject mapping;

    public NielsenTvrConfig() {
        super("plugins/nielsentvr/", SdkConfig.getDefaults(SdkConfig.NielsenTvrKey.class), SdkConfig.PluginType.nielsentvr, SdkConfig.NielsenTvrKey.class);
        // mapping stays null when the node is absent.
        if (getJsonObject("plugins/nielsentvr/mapping") != null) {
            mapping = getJsonObject("plugins/nielsentvr/mapping");
        }
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }


}
