/*
 * Reads the Nielsen DCR plugin section rooted at "plugins/nielsendcr/" and caches its content and
 * ad mapping objects.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class NielsenDcrConfig extends PluginConfig {

    public JSONObject contentMapping;
    public JSONObject adMapping;

    public NielsenDcrConfig() {
        super("plugins/nielsendcr/", SdkConfig.getDefaults(SdkConfig.NielsenDcrKey.class), SdkConfig.PluginType.nielsendcr, SdkConfig.NielsenDcrKey.class);
        // Both fields stay null without a mapping node, and each may still be null when its own
        // sub-node is absent.
        if (getJsonObject("plugins/nielsendcr/mapping") != null) {
            contentMapping = getJsonObject("plugins/nielsendcr/mapping/content");
            adMapping = getJsonObject("plugins/nielsendcr/mapping/ad");
        }
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }


}
