/*
 * Exposes the Chromecast plugin section, rooted at "plugins/chromecast/", with the appId value
 * read once at construction.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class ChromecastConfig extends PluginConfig {

    public String appId;

    public ChromecastConfig() {
        super("plugins/chromecast/", SdkConfig.getDefaults(SdkConfig.ChromecastKey.class), SdkConfig.PluginType.chromecast, SdkConfig.ChromecastKey.class);
        // Null when the key is absent; the field is a snapshot, so values applied later do not
        // update it.
        appId = getString("plugins/chromecast/appId", null);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

}
