/*
 * Holds the DFP plugin section rooted at "plugins/dfp/" together with two extras: a map of custom
 * parameters and a set of client-side timeout settings. Applying a config first lets PluginConfig
 * handle it, then copies every top-level key that is not a DfpKey into customParams. Keys written
 * through setValue are also recorded in the shared KeyRegistry.
 */
package media.plugin.config;

import com.anvato.androidsdk.util.KeyRegistry;
import com.anvato.androidsdk.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class DfpConfig extends PluginConfig {

    /**
     * Returned by reference from getCustomParams, so callers can change it; entries accumulate
     * across applyConfig calls and are never cleared here.
     */
    final HashMap<String, String> customParams = new HashMap<>();
    /**
     * Built during field initialization, which runs after the PluginConfig constructor, so it
     * reads the config present at construction time.
     */
    public ClientSideSettings clientSideSettings = new ClientSideSettings();

    public DfpConfig() {
        super("plugins/dfp/", SdkConfig.getDefaults(SdkConfig.DfpKey.class), SdkConfig.PluginType.dfp, SdkConfig.DfpKey.class);
    }

    /**
     * Apply the JSONObject values from the config map to this object.
     *
     * @param configMap Configuration map to be applied.
     */
    @Override
    public void applyConfig(JSONObject configMap) {
        super.applyConfig(configMap);
        final Set<String> predefinedKeys = new HashSet<>();

        // Collect all of the standard DFP config params
        for (Enum key : keyClass.getEnumConstants()) {
            predefinedKeys.add(key.toString());
        }

        // Add any custom params from the JSONObject which don't appear in the
        // standard DFP config list.
        final Iterator<String> iter = configMap.keys();
        while(iter.hasNext()) {
            final String key = iter.next();
            try {
                // Example: if the map holds one standard key plus "foo":"bar", only foo -> bar is
                // added; a later map with foo overwrites that entry.
                if (!predefinedKeys.contains(key)) {
                    putCustomParam(key, configMap.getString(key));
                }
            } catch (JSONException e) {
                Logger.debug(TAG, String.format("Adding custom key value for DFP JSON param %s skipped", key));
            }
        }
    }

    /**
     * Reads straight from the "clientSide" sub-path, using the key's string form as the last
     * segment; returns null when unset.
     */
    public String getClientSideValue(SdkConfig.DfpClientSideKey key) {
        return getString("plugins/dfp/clientSide/" + key, null);
    }

    public HashMap<String, String> getCustomParams () {
        return customParams;
    }

    public void putCustomParam (String key, String value) {
        customParams.put(key, value);
    }

    @Override
    public boolean setValue(String key, String value) {
        // The key is registered before delegating, so it is recorded even if the superclass then
        // rejects the value.
        KeyRegistry.keys.add(key);
        return super.setValue(key, value);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

    /**
     * A non-static inner class so it can call the enclosing config's getDouble and getLong.
     */
    public class ClientSideSettings {
        public Float vastLoadTimeout;
        public Float loadVideoTimeout;
        public Boolean bitrateEnabled;

        public ClientSideSettings () {
            // A default of -1 marks a missing value; only positive numbers are kept, so zero or
            // negative timeouts also become null. Example: 2.5 becomes 2.5f, 0 becomes null.
            double vastLoadTimeoutValue = getDouble("plugins/dfp/clientSide/vastLoadTimeout", -1.0);
            double loadVideoTimeoutValue = getDouble("plugins/dfp/clientSide/loadVideoTimeout", -1.0);
            double adRequestTimeoutValue = getDouble("plugins/dfp/clientSide/adsRequestTimeout", -1.0);
            long bitrateValue = getLong("plugins/dfp/clientSide/bitrate", -1L);

            vastLoadTimeout = (vastLoadTimeoutValue > 0) ? (float) vastLoadTimeoutValue : null;
            loadVideoTimeout = (loadVideoTimeoutValue > 0) ? (float) loadVideoTimeoutValue : null;
            // Converted but not stored
            if (adRequestTimeoutValue > 0) {
                new Double(adRequestTimeoutValue).floatValue();
            }
            if (bitrateValue > 0) {
                new Long(bitrateValue).intValue();
            }
            bitrateEnabled = false;
        }
    }
}
