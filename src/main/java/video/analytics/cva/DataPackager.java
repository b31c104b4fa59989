/*
 * Keeps the latest analytics data per category and merges it into flat key/value payloads and JSON
 * content descriptions. Each pack method passes the incoming data and the matching AnalyticsConfig
 * key table to MapConverter.mapKeys, merges the result into the stored map for that category and
 * returns a copy, so later calls add to or overwrite earlier values. createPlayerInfo builds the
 * player and user block, and packAll combines the stored categories chosen by its flags.
 * buildContentJson and buildLiveContentJson read the content maps, so packContent or
 * packLiveContent must be called first.
 */
package video.analytics.cva;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPackager {
    /**
     * Category maps start null and are created by the first pack call for that category; packAll
     * skips any that are still null.
     */
    private HashMap<String, String> playerInfo;
    private HashMap<String, String> deviceData;
    private HashMap<String, String> locationData;
    private HashMap<String, String> watchData;
    private HashMap<String, String> contentData;
    private HashMap<String, String> liveContentData;
    private HashMap<String, String> channelData;
    private HashMap<String, String> adData;

    public HashMap<String, String> createPlayerInfo(String trackerId, String sessionId) {
        String device = Build.DEVICE;
        // The OS string joins the os.version property and the build incremental with an
        // underscore.
        String osString = System.getProperty("os.version") + "_" + android.os.Build.VERSION.INCREMENTAL;
        // Replaced rather than merged on every call, so the stored session id is always the latest
        // one passed in.
        this.playerInfo = new HashMap<>();
        this.playerInfo.put("d:type", device);
        this.playerInfo.put("d:os", osString);
        this.playerInfo.put("p:type", "android");
        this.playerInfo.put("t:id", trackerId);
        this.playerInfo.put("s:id", sessionId);

        // Without a stored Context, no u:id is added to the player info.
        if (ContextHolder.appContext!=null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ContextHolder.appContext);
            // The user id is generated once and saved in the default shared preferences, so later
            // sessions reuse it until the app's data is cleared.
            String uid = pref.getString("USER_ID_KEY_IN_USER_DEFAULTS", null);
            if (uid == null) {
                uid = IdProvider.generateId();
                pref.edit().putString("USER_ID_KEY_IN_USER_DEFAULTS", uid).apply();
            }
            this.playerInfo.put("u:id", uid);
            Logger.log("CVADataPackager", "set u:id=" + uid);
        }
        return this.playerInfo;
    }

    public HashMap<String, String> packAll(ArrayList<HashMap<String, String>> customData, Boolean player, Boolean device, Boolean ad, Boolean channel, Boolean watch) {
        // On duplicate keys the later put wins. The order is location, player, device, ad,
        // channel, watch, then each custom map in list order, so custom data can override any
        // packed value.
        HashMap<String, String> data = new HashMap<>();
        // Location is included only when logEnabled is true, whatever the other flags say; this
        // flag and the Boolean parameters are unboxed, so none may be null.
        if (AnalyticsConfig.getInstance().logEnabled) {
            if (this.locationData != null) data.putAll(this.locationData);
        }
        if (player) {
            if (this.playerInfo != null) data.putAll(this.playerInfo);
        }
        if (device) {
            if (this.deviceData != null) data.putAll(this.deviceData);
        }
        if (ad) {
            if (this.adData != null) data.putAll(this.adData);
        }
        if (channel) {
            if (this.channelData != null) data.putAll(this.channelData);
        }

        if (watch) {
            if (this.watchData != null) data.putAll(this.watchData);
        }
        if (customData != null) {
            for (HashMap<String, String> customDataMap : customData) {
                if (customDataMap != null) data.putAll(customDataMap);
            }
        }
        return data;
    }

    public HashMap<String, String> packDevice(HashMap<String, String> deviceData) {
        if (this.deviceData == null) {
            this.deviceData = new HashMap<>();
        }
        // deviceKeyMap, which pairs e.g. device_type with d:type, is passed with the incoming data
        // to MapConverter.mapKeys.
        HashMap<String, String> customDeviceData = MapConverter.mapKeys(AnalyticsConfig.getInstance().deviceKeyMap, deviceData);
        this.deviceData.putAll(customDeviceData);
        // A copy is returned, so changes to the returned map do not reach the stored one.
        return new HashMap<>(this.deviceData);
    }

    /**
     * Only values that are present are written; contentData must be non-null, so packContent must
     * run first.
     */
    public JSONObject buildContentJson() {
        JSONObject jsonData = new JSONObject();
        try {
            Object title = this.contentData.get("title");
            if (title != null && title instanceof String) {
                jsonData.put("title", title);
            }
            Object description = this.contentData.get("description");
            if (description != null && description instanceof String) {
                jsonData.put("description", description);
            }
            Object thumbnailUrl = this.contentData.get("thumbnailUrl");
            if (thumbnailUrl != null && thumbnailUrl instanceof String) {
                // A thumbnail is nested as contentImages.thumbnailImage.imageUrl.
                JSONObject thumbnailImage = new JSONObject();
                thumbnailImage.put("imageUrl", thumbnailUrl);
                JSONObject contentImages = new JSONObject();
                contentImages.put("thumbnailImage", thumbnailImage);
                jsonData.put("contentImages", contentImages);
            }

            Object publishedTime = this.contentData.get("publishedTime");
            if (publishedTime != null && publishedTime instanceof String) {
                jsonData.put("publishedTime", publishedTime);
            }
            Object duration = this.contentData.get("duration");
            if (duration != null && duration instanceof String) {
                jsonData.put("duration", duration);
            }
            Object videoSrc = this.contentData.get("videoSrc");
            Object videoType = this.contentData.get("videoType");
            // The player.html5Player block is written only when both videoSrc and videoType are
            // present.
            if (videoSrc != null && videoSrc instanceof String &&
                    videoType != null && videoType instanceof String) {
                JSONObject html5Player = new JSONObject();
                html5Player.put("videoSrc", videoSrc);
                html5Player.put("videoType", videoType);
                JSONObject player = new JSONObject();
                player.put("html5Player", html5Player);
                jsonData.put("player", player);
            }

            // programName, seasonNumber and episodeNumber go under customData rather than at the
            // top level.
            JSONObject customData = new JSONObject();
            Object programName = this.contentData.get("programName");
            if (programName != null && programName instanceof String) {
                customData.put("programName", programName);
            }

            Object seasonNumber = this.contentData.get("seasonNumber");
            if (seasonNumber != null && seasonNumber instanceof String) {
                customData.put("seasonNumber", seasonNumber);
            }
            Object episodeNumber = this.contentData.get("episodeNumber");
            if (episodeNumber != null && episodeNumber instanceof String) {
                customData.put("episodeNumber", episodeNumber);
            }

            Object customDataString = this.contentData.get("customData");
            if (customDataString != null && customDataString instanceof String) {
                // The customData value must itself be a JSON object string; its entries are added
                // after the fixed fields, so a seasonNumber inside it replaces the one set above.
                JSONObject customDataJson = new JSONObject((String) customDataString);
                Iterator<String> keys = customDataJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = customDataJson.getString(key);
                    customData.put(key, value);
                }
            }

            // An empty customData object is left out.
            if (customData.length() > 0) {
                jsonData.put("customData", customData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public HashMap<String, String> packLocation(String latitude, String longitude) {
        // Unlike the other pack methods, location is replaced on each call instead of merged.
        this.locationData = new HashMap<>();
        // Each coordinate is wrapped in braces and the two are joined by a semicolon, e.g. 12.5
        // and -3 give {12.5};{-3}.
        String string = "{" + latitude + "};{" + longitude + "}";
        this.locationData.put("u:loc", string);
        return new HashMap<>(this.locationData);
    }

    public HashMap<String, String> packAd(HashMap<String, String> adData) {
        if (this.adData == null) {
            this.adData = new HashMap<>();
        }
        // adKeyMap pairs e.g. pod_position with ad:pod_pos; a stored pod name stays until a later
        // pack replaces it.
        HashMap<String, String> customData = MapConverter.mapKeys(AnalyticsConfig.getInstance().adKeyMap, adData);
        this.adData.putAll(customData);
        return new HashMap<>(this.adData);
    }

    /* Json For Live Content*/
    public JSONObject buildLiveContentJson() {
        // Same shape as buildContentJson, but with startTime and endTime at the top level and no
        // player block; packLiveContent must have run first.
        JSONObject jsonData = new JSONObject();
        try {
            Object title = this.liveContentData.get("title");
            if (title != null && title instanceof String) {
                jsonData.put("title", title);
            }
            Object description = this.liveContentData.get("description");
            if (description != null && description instanceof String) {
                jsonData.put("description", description);
            }
            Object thumbnailUrl = this.liveContentData.get("thumbnailUrl");
            if (thumbnailUrl != null && thumbnailUrl instanceof String) {
                JSONObject thumbnailImage = new JSONObject();
                thumbnailImage.put("imageUrl", thumbnailUrl);
                JSONObject contentImages = new JSONObject();
                contentImages.put("thumbnailImage", thumbnailImage);
                jsonData.put("contentImages", contentImages);
            }
            Object publishedTime = this.liveContentData.get("publishedTime");
            if (publishedTime != null && publishedTime instanceof String) {
                jsonData.put("publishedTime", publishedTime);
            }
            Object duration = this.liveContentData.get("duration");
            if (duration != null && duration instanceof String) {
                jsonData.put("duration", duration);
            }

            Object startTime = this.liveContentData.get("startTime");
            if (startTime != null && startTime instanceof String) {
                jsonData.put("startTime", startTime);
            }
            Object endTime = this.liveContentData.get("endTime");
            if (endTime != null && endTime instanceof String) {
                jsonData.put("endTime", endTime);
            }

            JSONObject customData = new JSONObject();
            Object programName = this.liveContentData.get("programName");
            if (programName != null && programName instanceof String) {
                customData.put("programName", programName);
            }

            Object seasonNumber = this.liveContentData.get("seasonNumber");
            if (seasonNumber != null && seasonNumber instanceof String) {
                customData.put("seasonNumber", seasonNumber);
            }
            Object episodeNumber = this.liveContentData.get("episodeNumber");
            if (episodeNumber != null && episodeNumber instanceof String) {
                customData.put("episodeNumber", episodeNumber);
            }

            Object customDataString = this.liveContentData.get("customData");
            if (customDataString != null && customDataString instanceof String) {
                // Entries parsed from the customData string override programName, seasonNumber or
                // episodeNumber of the same name, and a parse error ends the build early with
                // customData left out.
                JSONObject customDataJson = new JSONObject((String) customDataString);
                Iterator<String> keys = customDataJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = customDataJson.getString(key);
                    customData.put(key, value);
                }
            }
            if (customData.length() > 0) {
                jsonData.put("customData", customData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public HashMap<String, String> packChannel(HashMap<String, String> channelData) {
        if (this.channelData == null) {
            this.channelData = new HashMap<>();
        }
        HashMap<String, String> customData = MapConverter.mapKeys(AnalyticsConfig.getInstance().channelKeyMap, channelData);
        // channelKeyMap pairs e.g. event_id with l:event_id; a new value for a key replaces the
        // stored one.
        this.channelData.putAll(customData);
        return new HashMap<>(this.channelData);
    }

    public HashMap<String, String> packWatch(HashMap<String, String> watchData) {
        if (this.watchData == null) {
            this.watchData = new HashMap<>();
        }
        // Watch values merge, so the latest value of each key is kept; watchKeyMap pairs e.g. sec
        // with w:sec.
        HashMap<String, String> customWatchData = MapConverter.mapKeys(AnalyticsConfig.getInstance().watchKeyMap, watchData);
        this.watchData.putAll(customWatchData);
        return new HashMap<>(this.watchData);
    }

    public HashMap<String, String> packContent(HashMap<String, String> contentData) {
        if (this.contentData == null) {
            this.contentData = new HashMap<>();
        }
        // Content keys pair with unchanged names, and the merge keeps earlier fields that this
        // call does not send.
        HashMap<String, String> customContentData = MapConverter.mapKeys(AnalyticsConfig.getInstance().contentKeyMap, contentData);
        this.contentData.putAll(customContentData);
        return new HashMap<>(this.contentData);
    }

    public HashMap<String, String> packLiveContent(HashMap<String, String> liveContentData) {
        if (this.liveContentData == null) {
            this.liveContentData = new HashMap<>();
        }
        HashMap<String, String> customContentData = MapConverter.mapKeys(AnalyticsConfig.getInstance().liveContentKeyMap, liveContentData);
        this.liveContentData.putAll(customContentData);
        return new HashMap<>(this.liveContentData);
    }

}
