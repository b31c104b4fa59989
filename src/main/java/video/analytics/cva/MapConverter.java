package video.analytics.cva;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns caller metadata into the string maps that DataPackager stores.
 */
public class MapConverter {

    /**
     * Null values are left out.
     */
    public static HashMap<String, String> toStringMap(Map<String, Object> data) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Keeps only the keys that keyMap names, each renamed to its keyMap value. Example: with
     * media_id mapped to a:id, {media_id=7, other=1} gives {a:id=7}.
     */
    public static HashMap<String, String> mapKeys(Map<String, String> keyMap, Map<String, String> data) {
        HashMap<String, String> result = new HashMap<>();
        if (data == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = keyMap.get(entry.getKey());
            if (key != null) {
                result.put(key, entry.getValue());
            }
        }
        return result;
    }
}
