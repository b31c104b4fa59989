/*
 * Gives the "api/" config section a PluginConfig view with the ApiKey defaults and key set and the
 * api plugin type; it adds no fields.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class ApiConfig extends PluginConfig {

    public ApiConfig() {
        super("api/", SdkConfig.getDefaults(SdkConfig.ApiKey.class), SdkConfig.PluginType.api, SdkConfig.ApiKey.class);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

}
