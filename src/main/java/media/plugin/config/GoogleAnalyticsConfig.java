/*
 * Reads the Google Analytics plugin section rooted at "plugins/googleanalytics/" and, when a
 * mapping node is present, caches the custom dimension and custom metric mapping objects. The two
 * getters turn a dimension or metric enum into the number configured for it, falling back to the
 * caller's default.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class GoogleAnalyticsConfig extends PluginConfig {

    public JSONObject customDimensionMapping;
    public JSONObject customDimensionContext;
    public JSONObject customMetricMapping;

    public GoogleAnalyticsConfig() {
        super("plugins/googleanalytics/", SdkConfig.getDefaults(SdkConfig.GoogleAnalyticsKey.class), SdkConfig.PluginType.googleanalytics, SdkConfig.GoogleAnalyticsKey.class);
        if (getJsonObject("plugins/googleanalytics/mapping") != null) {
            customDimensionMapping = getJsonObject("plugins/googleanalytics/mapping/customDimension");
            customDimensionContext = getJsonObject("plugins/googleanalytics/mapping/customDimension/context");
            // When a dimension context exists, the inherited dimensionsKey is pointed at its path;
            // otherwise it is left as it was.
            if (customDimensionContext != null) {
                dimensionsKey = "plugins/googleanalytics/mapping/customDimension/context";
            }
            customMetricMapping = getJsonObject("plugins/googleanalytics/mapping/customMetric");
        }
    }

    /**
     * Looks up the enum's string form with optInt. Example: mapping {"x": 5} with a key whose
     * string is "x" gives 5; a missing or non-numeric entry, or no mapping at all, gives
     * defaultValue.
     */
    public int getCustomDimension(SdkConfig.GoogleAnalyticsDimension key, int defaultValue) {
        if(customDimensionMapping != null) {
            return customDimensionMapping.optInt(key.toString(), defaultValue);
        }
        return defaultValue;
    }

    /**
     * Same lookup as getCustomDimension, against the customMetric mapping.
     */
    public int getCustomMetric(SdkConfig.GoogleAnalyticsMetric key, int defaultValue) {
        if(customMetricMapping != null) {
            return customMetricMapping.optInt(key.toString(), defaultValue);
        }
        return defaultValue;
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

}
