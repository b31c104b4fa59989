/*
 * Rebuilds content, ad and channel metadata maps whenever a video loads or new program metadata
 * arrives. For each field, the plugin config gives a derived_metadata key, which resolveMacro
 * reads and expands through the remote settings macros, falling back to a per-field default. Video
 * loads read derived_metadata from the video JSON; program events read it from the event object,
 * which they require.
 */
package analytics.trackers;

import android.os.Bundle;

import com.anvato.androidsdk.util.Logger;

import app.analytics.settings.RemoteSettings;
import app.media.player.core.PlayerEvent;
import media.video.sdk.plugin.PluginConfig;
import media.video.sdk.plugin.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenMetadataManager extends BaseMetadataListener {


    private static final String TAG = "NielsenMetadataManager";

    private Map<String, Object> contentMetadata;
    private Map<String, Object> adMetadata;
    private Map<String, Object> channelMetadata;


    /**
     * A null key returns the default; otherwise the derived value, or the key text itself when
     * absent, is expanded, and an empty result returns the default.
     */
    private String resolveMacro(RemoteSettings macroManager, JSONObject root, String key, String defaultVal) {
        if (key == null) {
            return defaultVal;
        }
        String value = macroManager.expand(root.optString(key, key));
        if (value != null && !value.isEmpty()) {
            return value;
        }
        return defaultVal;
    }

    private void buildMetadata(JSONObject root) {
        RemoteSettings macroManager = RemoteSettings.getInstance();

        // Without a settings instance, the previous maps are left as they are, which is null
        // before the first successful build.
        if (null == macroManager) {
            Logger.error(TAG, "MacroManager is null");
            return;
        }
        JSONObject derivedMetadata;
        derivedMetadata = root.optJSONObject("derived_metadata");
        if (null == derivedMetadata) {
            Logger.error(TAG, "Derived Metadata is null");
            // An empty object makes every lookup miss, so each key text is expanded as it is.
            derivedMetadata = new JSONObject();
        }

        final PluginConfig pluginConfig = SdkConfig.getInstance().metadata.pluginConfig;


        // Load content metadata
        contentMetadata = new HashMap<>();
        // Most defaults repeat the field name, so an unresolved title becomes "title"; adloadtype
        // and adModel default to "2".
        contentMetadata.put("type", "content");
        contentMetadata.put("assetid", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.assetID.toString()), "assetid"));
        contentMetadata.put("program", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.program.toString()), "program"));
        contentMetadata.put("title", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.title.toString()), "title"));
        contentMetadata.put("length", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.length.toString()), "length"));
        contentMetadata.put("segA", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.segA.toString()), "segA"));
        contentMetadata.put("segB", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.segB.toString()), "segB"));
        contentMetadata.put("segC", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.segC.toString()), "segC"));

        contentMetadata.put("adloadtype", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.adLoadType.toString()), "2"));
        contentMetadata.put("adModel", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.adModel.toString()), "2"));

        contentMetadata.put("airdate", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.airDate.toString()), "airdate"));

        contentMetadata.put("isfullepisode", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.isFullEpisode.toString()), "isfullepisode"));

        // subbrand and channelName take the plugin config value directly, with no derived lookup
        // or expansion.
        contentMetadata.put("subbrand", pluginConfig.getValue(SdkConfig.MetadataKeys.vcID.toString()));
        Logger.debug(TAG, "Heartbeat Nielsen metadataInfo is:" + contentMetadata.toString());

        // Load ad metadata
        adMetadata = new HashMap<>();

        adMetadata.put("type", "ad");

        // The ad map reuses the same asset id resolution as the content map.
        adMetadata.put("assetid", resolveMacro(macroManager, derivedMetadata,
                pluginConfig.getValue(SdkConfig.MetadataKeys.assetID.toString()), "assetid"));
        Logger.debug(TAG, "Heartbeat Nielsen adMetadataInfo is:" + adMetadata.toString());


        channelMetadata = new HashMap<>();
        channelMetadata.put("channelName", pluginConfig.getValue(SdkConfig.MetadataKeys.channel.toString()));
        Logger.debug(TAG, "Heartbeat Nielsen channelInfo is:" + channelMetadata.toString());


    }


    @Override
    public boolean onPlayerEvent(PlayerEvent e, String data, Bundle bundle) {
        try {
            if (e == PlayerEvent.VIDEO_LOAD_SUCCESS) {
                if (null == bundle.getString("videoJson")) {
                    return false;
                }
                JSONObject root = new JSONObject(bundle.getString("videoJson"));
                buildMetadata(root);


            } else if (e == PlayerEvent.NEW_PROGRAM_METADATA) {
                JSONObject root = new JSONObject(bundle.getString("metaDataString"));
                // getJSONObject throws when event is missing; the catch below prints the error and
                // leaves the maps unchanged.
                JSONObject event =root.getJSONObject("event");
                buildMetadata(event);
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
        return false;
    }
}
