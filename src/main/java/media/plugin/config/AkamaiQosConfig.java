/*
 * Binds the Akamai QoS plugin section, rooted at "plugins/akamaiqos/", to the AkamaiQosKey
 * defaults and exposes its optional mapping node as a public JSON field.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class AkamaiQosConfig extends PluginConfig {

    public JSONObject mapping;

    public AkamaiQosConfig() {
        super("plugins/akamaiqos/", SdkConfig.getDefaults(SdkConfig.AkamaiQosKey.class), SdkConfig.PluginType.akamaiqos, SdkConfig.AkamaiQosKey.class);
        // mapping stays null when the node is absent.
        if (getJsonObject("plugins/akamaiqos/mapping") != null) {
            mapping = getJsonObject("plugins/akamaiqos/mapping");
        }
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

}
