/*
 * Reads the Open Measurement plugin section rooted at "plugins/openMeasurement/" into public
 * string fields at construction, with built-in fallbacks for the partner version, partner name,
 * namespace and script service URL.
 */
package media.plugin.config;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class OpenMeasurementConfig extends PluginConfig {

    public String partnerVersion;
    public String partnerName;
    public String namespace;
    public String omidJsServiceUrl;
    public String omidApiVersion;

    public OpenMeasurementConfig() {
        super("plugins/openMeasurement/", SdkConfig.getDefaults(SdkConfig.OpenMeasurementKey.class), SdkConfig.PluginType.openmeasurement, SdkConfig.OpenMeasurementKey.class);
        // Fallbacks apply only when a key is absent; the fields are snapshots and do not follow
        // later config changes.
        partnerVersion = getString("plugins/openMeasurement/partnerVersion", "3.0.0");
        partnerName = getString("plugins/openMeasurement/partnerName", "examplepartner");
        namespace = getString("plugins/openMeasurement/namespace", "examplepartner");
        omidJsServiceUrl = getString("plugins/openMeasurement/omidJsServiceUrl", "https://cdn.example/omsdk/android/1.3.28/omsdk_v1.js");
        // omidApiVersion has no fallback and stays null unless configured.
        omidApiVersion = getString("plugins/openMeasurement/omidApiVersion", null);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
