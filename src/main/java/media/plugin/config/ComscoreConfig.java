/*
 * Wraps the comScore plugin section rooted at "plugins/comscore/" and keeps its mapping node as a
 * public JSON field.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class ComscoreConfig extends PluginConfig {

    public JSONObject mapping;

    public ComscoreConfig() {
        super("plugins/comscore/", SdkConfig.getDefaults(SdkConfig.ComscoreKey.class), SdkConfig.PluginType.comscore, SdkConfig.ComscoreKey.class);
        // Read without a presence check, so mapping is null whenever the node is missing.
        mapping = getJsonObject("plugins/comscore/mapping");
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

}
