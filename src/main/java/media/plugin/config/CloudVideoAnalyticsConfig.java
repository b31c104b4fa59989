/*
 * Gives the Cloud Video Analytics plugin a PluginConfig view rooted at
 * "plugins/cloudVideoAnalytics/", with defaults and valid keys taken from CloudVideoAnalyticsKey;
 * it adds no fields of its own.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class CloudVideoAnalyticsConfig extends PluginConfig {

    public CloudVideoAnalyticsConfig() {
        super("plugins/cloudVideoAnalytics/", SdkConfig.getDefaults(SdkConfig.CloudVideoAnalyticsKey.class), SdkConfig.PluginType.cloudvideoanalytics, SdkConfig.CloudVideoAnalyticsKey.class);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
