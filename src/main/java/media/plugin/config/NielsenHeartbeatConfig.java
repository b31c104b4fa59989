/*
 * Gives the nested Nielsen section of the heartbeat plugin, rooted at
 * "plugins/heartbeat/nielsen/", a PluginConfig view with NielsenHeartbeatKey defaults and the
 * heartbeatNielsen plugin type.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class NielsenHeartbeatConfig extends PluginConfig {

    public NielsenHeartbeatConfig() {
        super("plugins/heartbeat/nielsen/", SdkConfig.getDefaults(SdkConfig.NielsenHeartbeatKey.class), SdkConfig.PluginType.heartbeatNielsen, SdkConfig.NielsenHeartbeatKey.class);
        if (getJsonObject("plugins/heartbeat/nielsen/mapping") != null) {
            getJsonObject("plugins/heartbeat/nielsen/mapping");
        }
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }


}
