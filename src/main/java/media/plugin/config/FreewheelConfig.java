package media.plugin.config;

import com.anvato.androidsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class FreewheelConfig extends PluginConfig {

    public FreewheelConfig() {
        super("plugins/freewheel/", SdkConfig.getDefaults(SdkConfig.FreewheelKey.class), SdkConfig.PluginType.freewheel, SdkConfig.FreewheelKey.class);
    }

    /**
     * Returns the "custom" JSON object if a custom settings node exists.
     *
     * @return the JSON object of custom settings or null
     */
    public JSONObject getCustomSettings() {
        return getJsonObject("plugins/freewheel/custom/");
    }

    /**
     * Returns JSON which represents the current settings.
     *
     * @return The JSONObject containing all the values of the settings.
     */
    public JSONObject getSettings() {
        JSONObject settingsJSON = new JSONObject();
        try {
            String curVal;
            String placeholder;

            // First add all the values that are not the "[key]" placeholder to the JSON object.
            SdkConfig.FreewheelKey[] keys = SdkConfig.FreewheelKey.values();
            for (SdkConfig.FreewheelKey key : keys) {
                curVal = getValue(key.toString());
                placeholder = "[" + key.toString() + "]";
                // A value equal to "[key]" is an unfilled placeholder and is left out; for
                // example, siteId holding "[siteId]" is dropped. A null passes this test, but put
                // with null removes the name, so it is absent too.
                if (curVal == null || !curVal.equals(placeholder)) {
                    // The output uses jsonName, not the enum name.
                    settingsJSON.put(key.jsonName, curVal);
                }
            }

            // If there is a custom JSON category, add it to the settingsJSON
            final JSONObject customSettings = getCustomSettings();
            if (customSettings != null) {
                settingsJSON.put("custom", customSettings);
            }
        } catch (JSONException e) {
            // A JSONException stops the build early. Whatever was added before it is still
            // returned.
            Logger.error(TAG, "JSON Exception when creating FW Settings JSON");
        }

        return settingsJSON;
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

}
