/*
 * Holds one plugin's string settings and reads typed values out of the config tree that SdkConfig
 * keeps. The constructor seeds the values from the defaults, then overrides each default key found
 * in the tree node at the plugin's path. applyConfig later overwrites enum keys from a given
 * object. The typed getters split a "/"-path into parent and leaf, walk the tree to the parent,
 * and read the leaf with the JSON opt methods, falling back to the caller's default.
 */
package media.video.sdk.plugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A plugin's settings: the keys of keyClass, each starting from its default and taking the
 * tree's value under the plugin's path. The getters read the tree kept by {@link SdkConfig} by
 * "/"-separated path.
 */
public class PluginConfig {

    protected static final String TAG = "PluginConfig";

    protected final Class<? extends Enum<?>> keyClass;
    /**
     * Tree path of this plugin's dimension templates, or null.
     */
    public String dimensionsKey;

    private final HashMap<String, String> values = new HashMap<>();

    public PluginConfig(String path, Map<String, String> defaults, SdkConfig.PluginType type, Class<? extends Enum<?>> keyClass) {
        this.keyClass = keyClass;
        values.putAll(defaults);
        JSONObject node = getJsonObject(path);
        if (node != null) {
            // Only keys present in defaults are taken from the tree, so any other key in the node
            // is ignored here.
            for (String key : defaults.keySet()) {
                if (node.has(key)) {
                    // optString turns a non-string tree value into its text; a number 5 is stored
                    // as "5".
                    values.put(key, node.optString(key));
                }
            }
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * Accepts any key, including ones outside keyClass, and returns true in every case.
     */
    public boolean setValue(String key, String value) {
        values.put(key, value);
        return true;
    }

    /**
     * Sets each key of keyClass that configMap holds.
     */
    public void applyConfig(JSONObject configMap) {
        // Keys are matched by toString, which for an enum without an override is the declared
        // constant name.
        for (Enum<?> key : keyClass.getEnumConstants()) {
            if (configMap.has(key.toString())) {
                setValue(key.toString(), configMap.optString(key.toString()));
            }
        }
    }

    public JSONObject getJsonObject(String path) {
        return getJsonObject(path, null);
    }

    public JSONObject getJsonObject(String path, JSONObject defaultValue) {
        Object value = get(path);
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    public String getString(String path, String defaultValue) {
        JSONObject parent = getJsonObject(parentOf(path));
        return parent == null ? defaultValue : parent.optString(leafOf(path), defaultValue);
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        JSONObject parent = getJsonObject(parentOf(path));
        return parent == null ? defaultValue : parent.optBoolean(leafOf(path), defaultValue);
    }

    public double getDouble(String path, double defaultValue) {
        JSONObject parent = getJsonObject(parentOf(path));
        return parent == null ? defaultValue : parent.optDouble(leafOf(path), defaultValue);
    }

    public long getLong(String path, long defaultValue) {
        JSONObject parent = getJsonObject(parentOf(path));
        return parent == null ? defaultValue : parent.optLong(leafOf(path), defaultValue);
    }

    private static String parentOf(String path) {
        // Trailing slashes are dropped first, so "a/b/c/" gives parent "a/b/" and leaf "c". A path
        // without a slash gives parent "", which get resolves to the tree root.
        path = path.replaceAll("/+$", "");
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    private static String leafOf(String path) {
        path = path.replaceAll("/+$", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The tree's node at path, or null when a step is missing.
     */
    private static Object get(String path) {
        // Null before SdkConfig.init; every lookup then returns null.
        Object node = SdkConfig.getJson();
        for (String name : path.split("/")) {
            // Empty steps from leading, doubled or trailing slashes are skipped, so "metadata/"
            // and "/metadata" reach the same node.
            if (name.isEmpty()) {
                continue;
            }
            if (!(node instanceof JSONObject)) {
                return null;
            }
            // opt yields null for a missing key, which ends the walk at the next step or reaches
            // the caller as absent.
            node = ((JSONObject) node).opt(name);
        }
        return node;
    }
}
