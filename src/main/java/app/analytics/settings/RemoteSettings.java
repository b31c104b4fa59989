package app.analytics.settings;

import android.os.Bundle;

import analytics.trackers.BaseMetadataListener;
import app.media.player.core.PlayerEvent;
import media.video.sdk.plugin.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expands {{NAME}} macros in configured text with the loaded video's and the current program's
 * metadata. AnalyticsManager registers it ahead of every other tracker, so the metadata is kept
 * before the others handle the same event.
 */
public class RemoteSettings extends BaseMetadataListener {

    private static final Pattern MACRO = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private static RemoteSettings instance;

    private JSONObject videoJson = new JSONObject();
    private JSONObject programJson = new JSONObject();

    public RemoteSettings() {
        instance = this;
    }

    /**
     * The last instance created, or null before the first.
     */
    public static RemoteSettings getInstance() {
        return instance;
    }

    @Override
    public boolean onPlayerEvent(PlayerEvent e, String data, Bundle bundle) {
        try {
            if (e == PlayerEvent.VIDEO_LOAD_SUCCESS && bundle.getString("videoJson") != null) {
                videoJson = new JSONObject(bundle.getString("videoJson"));
                programJson = new JSONObject();
            } else if (e == PlayerEvent.NEW_PROGRAM_METADATA && bundle.getString("metaDataString") != null) {
                JSONObject event = new JSONObject(bundle.getString("metaDataString")).optJSONObject("event");
                programJson = event != null ? event : new JSONObject();
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
        return super.onPlayerEvent(e, data, bundle);
    }

    /**
     * Replaces each {{NAME}} with the value of the lower-case key in the program metadata, else in
     * the video JSON, else with "". Null gives "".
     */
    public String expand(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = MACRO.matcher(text);
        StringBuffer expanded = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1).toLowerCase();
            String value = programJson.has(name) ? programJson.optString(name) : videoJson.optString(name);
            matcher.appendReplacement(expanded, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(expanded);
        return expanded.toString();
    }

    /**
     * Expands each value of json; null gives null.
     */
    public HashMap<String, String> expandMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, String> expanded = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            expanded.put(key, expand(json.optString(key)));
        }
        return expanded;
    }

    /**
     * Expands the values of the config tree's object at path; null when there is none.
     */
    public HashMap<String, String> fetch(String path) {
        return expandMap(SdkConfig.getInstance().metadata.pluginConfig.getJsonObject(path));
    }
}
