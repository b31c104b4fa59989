/*
 * Reads the Conviva plugin section rooted at "plugins/conviva/" and caches its mapping objects,
 * customer key, gateway URL and live flag in public fields at construction.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class ConvivaConfig extends PluginConfig {

    public JSONObject mapping;
    public JSONObject contextMapping;
    public String customerKey;
    public String gatewayUrl;
    public boolean isLive;

    public ConvivaConfig() {
        super("plugins/conviva/", SdkConfig.getDefaults(SdkConfig.ConvivaKey.class), SdkConfig.PluginType.conviva, SdkConfig.ConvivaKey.class);
        // Both mapping fields fall back to empty JSON objects rather than null, so callers can
        // read them without a null check.
        mapping = getJsonObject("plugins/conviva/mapping", new JSONObject());
        contextMapping = getJsonObject("plugins/conviva/mapping/context", new JSONObject());
        // customerKey and gatewayUrl have no fallback and stay null unless configured.
        customerKey = getString("plugins/conviva/customerKey", null);
        gatewayUrl = getString("plugins/conviva/gatewayUrl", null);
        // isLive is false when the flag is absent.
        isLive = getBoolean("plugins/conviva/isLive", false);
        getString("plugins/conviva/logLevel", null);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
