/*
 * Keeps the derived_metadata object from the latest video load or program event and turns the
 * configured field maps into content, ad and channel metadata. Each configured entry maps an
 * output key to a derived-metadata key. reloadMetadata rebuilds all three maps whenever new
 * derived metadata arrives, and the getters return fresh copies with macros expanded and custom
 * metadata overlaid. resolveValue resolves a single config value the same way, with a fallback
 * default.
 */
package analytics.trackers;

import android.os.Bundle;

import com.anvato.androidsdk.util.Logger;

import app.analytics.settings.RemoteSettings;
import app.media.player.core.EventSink;
import app.media.player.core.PlayerEvent;
import media.video.sdk.plugin.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAdobeHeartCustomMetadataManager implements EventSink {
    /**
     * When non-null, its entries are copied last and left unexpanded by applyMacros, overriding
     * same-named keys in every getter.
     */
    protected JSONObject customMetadata;
    private HashMap<String, String> channelMetadata = new HashMap<>();
    private HashMap<String, String> adMetadata = new HashMap<>();
    private HashMap<String, String> contentMetadata = new HashMap<>();
    /**
     * Starts empty, so lookups before the first event miss and config values pass through
     * unchanged.
     */
    private JSONObject derivedMetadata = new JSONObject();

    public DefaultAdobeHeartCustomMetadataManager() {
        Logger.debug("DefaultAdobeHeartCustomMetadataManager", "Creating default custom handler.");
    }

    /**
     * Each map is cleared first, so a field set that is null or disabled yields an empty map;
     * content fields need no enable flag.
     */
    private void reloadMetadata() {
        channelMetadata.clear();
        contentMetadata.clear();
        adMetadata.clear();

        // Always reload content metadata
        if (SdkConfig.getInstance().metadata.contentFields != null) {
            contentMetadata = parseMetadata(SdkConfig.getInstance().metadata.contentFields);
        }

        // Load ad metadata only when its flag is set
        if (SdkConfig.getInstance().metadata.adFields != null && SdkConfig.getInstance().metadata.adFieldsEnabled) {
            adMetadata = parseMetadata(SdkConfig.getInstance().metadata.adFields);
        }

        // Load channel metadata based on flag.
        if (SdkConfig.getInstance().metadata.channelFields != null && SdkConfig.getInstance().metadata.channelFieldsEnabled) {
            channelMetadata = parseMetadata(SdkConfig.getInstance().metadata.channelFields);
        }
    }

    /**
     * Converts a json object that maps log metadata key to config keys to a map that maps log metadata key to
     * derived metadata values, where available.
     */
    private HashMap<String, String> parseMetadata(JSONObject json) {
        // With an entry "show": "programName" and derived {"programName": "News"}, the result maps
        // show to News; without that derived key the text programName is kept for later macro
        // expansion, and an empty value drops the entry.
        HashMap<String, String> metadata = new HashMap<>();

        //check if derived metadata value exists
        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            String value = json.optString(key);

            //try to resolve it as derived metadata.
            if (derivedMetadata.optString(value, null) != null) {
                value = derivedMetadata.optString(value, null);
            }

            // If empty, just skip entirely
            if (value.length() == 0) {
                continue;
            }

            metadata.put(key, value);
        }
        return metadata;
    }


    @Override
    public boolean onPlayerEvent(PlayerEvent e, String data, Bundle bundle) {
        try {
            if (e == PlayerEvent.VIDEO_LOAD_SUCCESS) {
                if (null == bundle.getString("videoJson")) {
                    return false;
                }
                JSONObject root = new JSONObject(bundle.getString("videoJson"));
                JSONObject derivedMetadata = null;
                if (null != root.optJSONObject("derived_metadata")) {
                    derivedMetadata = root.optJSONObject("derived_metadata");
                }

                // A payload without derived_metadata keeps the previous derived metadata and maps.
                if (null != derivedMetadata) {
                    // Only this field assignment is made under the object's lock.
                    synchronized (this) {
                        this.derivedMetadata = derivedMetadata;
                    }
                    reloadMetadata();
                }

            } else if (e == PlayerEvent.NEW_PROGRAM_METADATA) {
                JSONObject root = new JSONObject(bundle.getString("metaDataString"));
                JSONObject derivedMetadata = null;
                // Program metadata may wrap its fields in an event object; otherwise the root
                // itself is searched.
                JSONObject event = root;
                if (null != root.optJSONObject("event")) {
                    event = root.optJSONObject("event");
                }
                if (null != event.optJSONObject("derived_metadata")) {
                    derivedMetadata = event.optJSONObject("derived_metadata");
                }
                if (null != derivedMetadata) {
                    synchronized (this) {
                        this.derivedMetadata = derivedMetadata;
                    }
                    reloadMetadata();
                }
            }
        } catch (JSONException err) {
            // Malformed JSON is printed and the current metadata is kept.
            err.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves a config value through derived metadata and macros.
     */
    public String resolveValue(SdkConfig.ConfigValue configValue, String defaultMetadata) {
        // A null or empty key returns the default without a lookup; a key title with derived
        // {title: "Ep 4"} expands "Ep 4", and an empty expansion returns the default.
        String value = configValue.getKey();
        if (value == null || value.length() == 0) {
            return defaultMetadata;
        }
        //try to resolve it as derived metadata.
        if (derivedMetadata.optString(value, null) != null) {
            value = derivedMetadata.optString(value, null);
        }
        // Without a settings instance, the derived or raw value is returned unexpanded.
        if (RemoteSettings.getInstance() == null) {
            return value;
        }
        if (!RemoteSettings.getInstance().expand(value).isEmpty()) {
            return RemoteSettings.getInstance().expand(value);
        }
        return defaultMetadata;
    }

    /**
     * Returns content metadata with macros expanded.
     */
    public HashMap<String, String> getContentMetadata() {
        return applyMacros(contentMetadata);
    }

    /**
     * Returns ad metadata with macros expanded.
     */
    public HashMap<String, String> getAdMetadata() {
        return applyMacros(adMetadata);
    }

    /**
     * Returns channel metadata with macros expanded.
     */
    public HashMap<String, String> getChannelMetadata() {
        return applyMacros(channelMetadata);
    }

    /**
     * Returns map with macros are expanded from {@link RemoteSettings}
     */
    private HashMap<String, String> applyMacros(HashMap<String, String> metadata) {
        // A new map is built on each call, so callers can change the result without touching
        // stored metadata; without a settings instance, values are copied unexpanded.
        RemoteSettings macroManager = RemoteSettings.getInstance();
        HashMap<String, String> expanded = new HashMap<>();
        if (metadata != null) {
            for (String key : metadata.keySet()) {
                String value = metadata.get(key);
                if (macroManager != null) {
                    value = macroManager.expand(value);
                }
                expanded.put(key, value);
            }
        }
        //Includes user custom metadata
        if (customMetadata != null) {
            Iterator<String> keys = customMetadata.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = customMetadata.optString(key);
                expanded.put(key, value);
            }
        }
        return expanded;
    }
}
