/*
 * Wraps one ad's parsed JSON response together with later-set state: a validity flag, a section
 * name and an optional slot index. Of the three, only the JSON can be read back.
 */
package ad.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad response, kept as the server sent it.
 */
public class Ad {

    private final JSONObject json;
    private boolean valid = true;
    private String section;
    private Integer slotIndex;

    public Ad(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * True only for a non-empty "placements" array; a missing key or a non-array value gives
     * false.
     */
    public boolean hasPlacements() {
        JSONArray placements = json.optJSONArray("placements");
        return placements != null && placements.length() > 0;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSlotIndex(Integer slotIndex) {
        this.slotIndex = slotIndex;
    }
}
