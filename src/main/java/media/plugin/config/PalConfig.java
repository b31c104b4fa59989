/*
 * Reads the PAL plugin section rooted at "plugins/pal/" into public fields at construction, with
 * fallbacks for anything absent: a description URL, nonce timeout 5.0, nonce period 240.0 and
 * expected player size 640 by 480.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class PalConfig extends PluginConfig {

    public String descriptionUrl;
    public String ppid;
    public Double nonceTimeout;
    public Double noncePeriod;
    public long expectedVideoPlayerHeight;
    public long expectedVideoPlayerWidth;

    public PalConfig() {
        super("plugins/pal/", SdkConfig.getDefaults(SdkConfig.PalKey.class), SdkConfig.PluginType.pal, SdkConfig.PalKey.class);
        // The path segment is description_url with an underscore, unlike the camel-case keys
        // below.
        descriptionUrl = getString("plugins/pal/description_url", "https://www.publisher.example");
        // ppid has no fallback and stays null unless configured.
        ppid = getString("plugins/pal/ppid", null);
        nonceTimeout = getDouble("plugins/pal/nonceTimeout", 5.0);
        noncePeriod = getDouble("plugins/pal/noncePeriod", 240.0);
        expectedVideoPlayerHeight = getLong("plugins/pal/expectedVideoPlayerHeight", 480L);
        expectedVideoPlayerWidth = getLong("plugins/pal/expectedVideoPlayerWidth", 640L);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
