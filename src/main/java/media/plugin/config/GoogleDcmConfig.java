/*
 * Gives the Google DCM plugin a PluginConfig view rooted at "plugins/googledcm/" with GoogleDcmKey
 * defaults and no extra fields.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class GoogleDcmConfig extends PluginConfig {

    public GoogleDcmConfig() {
        super("plugins/googledcm/", SdkConfig.getDefaults(SdkConfig.GoogleDcmKey.class), SdkConfig.PluginType.googledcm, SdkConfig.GoogleDcmKey.class);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
