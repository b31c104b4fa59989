/*
 * Holds the SDK's remote configuration as a lazily created singleton whose fields start from
 * built-in defaults. fetchConfig collects the SDK, app, bundle, privacy-string and DfpInfo version
 * parameters, clears the cookie store and asks ApiClient for the config. Its callback overwrites
 * the fields from the response, decoding the nested sections, which arrive as JSON strings, with
 * parseJsonToMap. After all fields are set it marks the config loaded, pushes the consent flags
 * into SdkInfo and then notifies the registered ConfigListeners. Other classes read the values
 * through getters; AdFetcher, for example, reads the cache limit.
 */
package ad.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.ads.android.constants.Defaults;
import sdk.ads.android.info.DfpInfo;
import sdk.ads.android.info.SdkInfo;
import sdk.ads.android.logging.Logger;
import sdk.ads.android.logging.LoggerFactory;

public class AdConfig {

    /**
     * Created by the first getInstance call, so every caller shares one set of configuration
     * values.
     */
    private static AdConfig instance;
    private static final Logger logger = LoggerFactory.getLogger(AdConfig.class.getName());

    private String versionPlacement;
    private String tagRegex;
    private String campaignId;
    private String adUnitSize;
    private String integrationMode = "mode";
    /**
     * These keys are used until a config response arrives; fetchConfig then replaces the list.
     */
    private List<String> htmlPaths = Arrays.asList("rootAdView", "ad", "adHTML");
    /**
     * A format template with two %s placeholders: the first fills the ntv-request-url attribute,
     * and the second is spliced in as extra script statements just before async is set. A loadJS
     * value in the config replaces the whole template.
     */
    private String loadJs = "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.src = 'https://s.adsdk.example/serve/load.js';script.setAttribute('ntv-request-url','%s');%sscript.async = true;parent.appendChild(script)})()";
    private boolean shouldTrackSDKError;
    private boolean enableOMTracking;

    private boolean shouldApplyGDPR;
    private boolean hasGDPRConsentForVendor;
    private boolean shouldApplyCCPA;
    private boolean hasCCPAConsentForVendor;

    /**
     * Set only after a non-empty response has been parsed without an exception, so it stays false
     * after an error, an empty map or a parse failure.
     */
    private boolean configLoaded = false;

    /**
     * These start from Defaults. Later, the two timeouts keep their current value when a config
     * omits them, whereas the action types fall back to Defaults on every load.
     */
    private Integer timeOnContentActionType = Defaults.timeOnContentActionType;
    private Integer userEngagementActionType;
    private Integer userEngagementTimeDelayMs;
    private Integer adRequestConnectTimeout = Defaults.adRequestConnectTimeout;
    private Integer adRequestReadTimeout = Defaults.adRequestReadTimeout;
    /**
     * Stays 0 until a config loads; AdFetcher treats 0 or less as no limit.
     */
    private int adCacheLimit;

    /**
     * Package-private so classes in ad.config can read them directly; they are set only when the
     * config has a url section.
     */
    String sdkRequestPath;
    String dfpRequestPath;

    private String dateFormat;
    private String imageUrlBase;
    private String rtbImageUrlBase;

    /**
     * Null until a dfpTestMode section is parsed.
     */
    String testPub;
    String kDFPCampaignId;
    String kDFPAdUnitSize;

    /**
     * These defaults are kept until a testAds section arrives.
     */
    String testPlacement = "242444";
    String testNative = "RBIDAAAAAADLMDA";
    String testClickOut = "i0wDAAAAAADLMDA";
    String testInFeedVideo = "fS8DAAAAAADLMDA";
    String testInFeedAutoPlayVideo = "fS8DAAAAAADLMDA";
    String bannerPlacement = "banner";
    String testStandardDisplayPlacement = "1092616";
    String testStory = "350180";

    /**
     * getListeners returns this live list, so callers register by adding to it, and every entry is
     * called on each successful load.
     */
    private List<ConfigListener> listeners = new ArrayList<>();

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    private void notifyListeners() {
        for (ConfigListener listener : this.listeners) {
            listener.onConfigLoaded();
        }
    }

    private AdConfig() {
    }

    public int getAdCacheLimit() {
        return adCacheLimit;
    }

    public Integer getAdRequestConnectTimeout() {
        return adRequestConnectTimeout;
    }

    public Integer getAdRequestReadTimeout() {
        return adRequestReadTimeout;
    }

    public void fetchConfig() {
        Map<String, String> configParams = new HashMap<>();
        // An exception while collecting parameters is logged, and the request still goes out with
        // whatever was added before the failure.
        try {
            configParams.put("ntv_sdk", SdkInfo.getInstance().getSdkVersion());
            configParams.put("ntv_appv", SdkInfo.getInstance().getAppVersion());
            configParams.put("ntv_bundleid", SdkInfo.getInstance().getBundleId());

            // --- GDPR ---
            if (SdkInfo.getInstance().getGdprConsent() != null && !SdkInfo.getInstance().getGdprConsent().isEmpty()) {
                configParams.put("ntv_gdpr_consent", SdkInfo.getInstance().getGdprConsent());
            }

            // --- CCPA ---
            if (SdkInfo.getInstance().getUsPrivacy() != null && !SdkInfo.getInstance().getUsPrivacy().isEmpty()) {
                configParams.put("us_privacy", SdkInfo.getInstance().getUsPrivacy());
            }

            // --- DFP ---
            if (DfpInfo.getInstance().isVersionSet() && DfpInfo.getInstance().getVersion() != null) {
                configParams.put("ntv_dfp", DfpInfo.getInstance().getVersion());
            } else {
                logger.warn("Error DFP version not set yet.");
            }
        } catch (Exception ex) {
            logger.error("Error getting config params: " + ex.getMessage(), ex);
        }

        // The cookie store is emptied before every config request, so stored cookies do not
        // accompany it.
        SdkInfo.getInstance().getCookieStore().removeAllCookie();
        // Runs when ApiClient responds. An error, a null map or an empty map leaves every field
        // unchanged and notifies no one.
        ApiClient.getInstance().requestConfig("https://config.adsdk.example/sdk/config", configParams, (HashMap configMap, Exception error) -> {
           try {
               if (error != null) {
                   logger.error("getConfig ERROR: " + error.getMessage(), error);
               } else if (configMap != null && !configMap.isEmpty()) {
                   // htmlPaths is replaced here by a fresh list, which the dfpParams block below
                   // fills.
                   htmlPaths = new ArrayList<>();
                   // parseJsonToMap returns null for malformed JSON and an empty map for a missing
                   // key, and both cases skip this block.
                   HashMap dfpParams = parseJsonToMap((String) configMap.get("dfpParams"));
                   if(dfpParams != null && !dfpParams.isEmpty()) {
                       integrationMode = dfpParams.get("integrationMode") == null ? "mode" : (String) dfpParams.get("integrationMode");
                       logger.info("config integrationMode: " + integrationMode);
                       if (dfpParams.get("dfpHtmlPath") != null) {
                           // dfpHtmlPath is itself a JSON array string, and each entry is read
                           // with optString, which does not throw for an odd element.
                           JSONArray jsonHtmlPaths = new JSONArray((String) dfpParams.get("dfpHtmlPath"));
                           for (int i = 0; i < jsonHtmlPaths.length(); i++) {
                               String jsonPath = jsonHtmlPaths.optString(i);
                               htmlPaths.add(jsonPath);
                           }
                       } else {
                           htmlPaths = Arrays.asList("rootAdView", "ad", "adHTML");
                       }
                       // Each missing key falls back to a fixed value rather than to the field's
                       // current value.
                       versionPlacement = dfpParams.get("versionPlacement") == null ? "a" : (String) dfpParams.get("versionPlacement");
                       tagRegex = dfpParams.get("nativoTagRegex") == null ? "ntv.DFP\\(((.|\\n)+?)(?=\\))" :(String) dfpParams.get("nativoTagRegex");
                       campaignId = dfpParams.get("campaignID") == null ? "c" : (String) dfpParams.get("campaignID");
                       adUnitSize = dfpParams.get("adUnitSize") == null ? "z" : (String) dfpParams.get("adUnitSize");
                   }

                   HashMap dfpTestMode = parseJsonToMap((String) configMap.get("dfpTestMode"));
                   if(dfpTestMode != null && !dfpTestMode.isEmpty()) {
                       testPub = dfpTestMode.get("testPub") == null ? "ntv1121306173" : (String) dfpTestMode.get("testPub");
                       kDFPCampaignId = dfpTestMode.get("kDFPCampaignID") == null ? "114306" : (String) dfpTestMode.get("kDFPCampaignID");
                       kDFPAdUnitSize = dfpTestMode.get("kDFPAdUnitSize") == null ? "ntv_z" : (String) dfpTestMode.get("kDFPAdUnitSize");
                   }

                   HashMap urlParams = parseJsonToMap((String) configMap.get("url"));
                   if(urlParams != null && !urlParams.isEmpty()) {
                       sdkRequestPath = urlParams.get("sdkRequestPath") == null ? ApiClient.DEFAULT_SDK_REQUEST_PATH : (String) urlParams.get("sdkRequestPath");
                       dfpRequestPath = urlParams.get("dfpRequestPath") == null ? ApiClient.DEFAULT_DFP_REQUEST_PATH : (String) urlParams.get("dfpRequestPath");
                   }

                   // Top-level keys are read directly from configMap, not through parseJsonToMap.
                   dateFormat = configMap.get("dateFormat") == null ? "yyyy-MM-dd hh:mm:ss" : (String) configMap.get("dateFormat");
                   imageUrlBase = configMap.get("imageUrlBase") == null ? "//images.adsdk.example/image/upload/" : (String) configMap.get("imageUrlBase");
                   rtbImageUrlBase = configMap.get("rtbImageUrlBase") == null ? "//images.adsdk.example/image/fetch/" : (String) configMap.get("rtbImageUrlBase");
                   // The value is turned into text before parseInt, so either a JSON number or a
                   // numeric string works. A non-numeric value throws NumberFormatException, which
                   // the outer catch logs. The fields already assigned above stay changed,
                   // configLoaded stays false and no listener runs.
                   timeOnContentActionType = configMap.get("timeOnContentActionType") == null ? Defaults.timeOnContentActionType : Integer.parseInt(String.valueOf(configMap.get("timeOnContentActionType")));
                   userEngagementActionType = configMap.get("userEngagementActionType") == null ? Defaults.userEngagementActionType : Integer.parseInt(String.valueOf(configMap.get("userEngagementActionType")));
                   userEngagementTimeDelayMs = configMap.get("userEngagementTimeDelayMS") == null ? Defaults.userEngagementTimeDelayMs : Integer.parseInt(String.valueOf(configMap.get("userEngagementTimeDelayMS")));
                   // Unlike the lines above, a missing timeout keeps the current value instead of
                   // resetting to Defaults.
                   adRequestConnectTimeout = configMap.get("adRequestConnectTimeout") == null ? adRequestConnectTimeout : Integer.parseInt(String.valueOf(configMap.get("adRequestConnectTimeout")));
                   adRequestReadTimeout = configMap.get("adRequestReadTimeout") == null ? adRequestReadTimeout : Integer.parseInt(String.valueOf(configMap.get("adRequestReadTimeout")));
                   // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                   // value such as "1" becomes false. A missing key keeps the current value.
                   shouldTrackSDKError = configMap.get("shouldTrackSDKError") == null ? shouldTrackSDKError : Boolean.parseBoolean(String.valueOf(configMap.get("shouldTrackSDKError")));
                   loadJs = configMap.get("loadJS") == null ? loadJs : (String) configMap.get("loadJS");
                   enableOMTracking = configMap.get("enableOMTracking") == null ? enableOMTracking : Boolean.parseBoolean(String.valueOf(configMap.get("enableOMTracking")));
                   shouldApplyGDPR = configMap.get("shouldApplyGDPR") == null ? shouldApplyGDPR : Boolean.parseBoolean(String.valueOf(configMap.get("shouldApplyGDPR")));
                   // The consent flags are read from keys whose names differ from the field names.
                   hasGDPRConsentForVendor = configMap.get("hasGDPRConsentForNativo") == null ? hasGDPRConsentForVendor : Boolean.parseBoolean(String.valueOf(configMap.get("hasGDPRConsentForNativo")));
                   shouldApplyCCPA = configMap.get("shouldApplyCCPA") == null ? shouldApplyCCPA : Boolean.parseBoolean(String.valueOf(configMap.get("shouldApplyCCPA")));
                   hasCCPAConsentForVendor = configMap.get("hasCCPAConsentForNativo") == null ? hasCCPAConsentForVendor : Boolean.parseBoolean(String.valueOf(configMap.get("hasCCPAConsentForNativo")));
                   // Falls back to Defaults.adCacheLimit, so leaving the key out resets any
                   // earlier limit.
                   adCacheLimit = configMap.get("adCacheLimit") == null ? Defaults.adCacheLimit : Integer.parseInt(String.valueOf(configMap.get("adCacheLimit")));

                   // Each test id is overwritten only when a testAds section is present, with a
                   // fixed fallback for each missing key.
                   HashMap testAds = parseJsonToMap((String) configMap.get("testAds"));
                   if(testAds != null && !testAds.isEmpty()) {
                       testPlacement = testAds.get("PLACEMENT") == null ? "242444" : (String) testAds.get("PLACEMENT");
                       testNative = testAds.get("NATIVE") == null ? "RBIDAAAAAADLMDA" : (String) testAds.get("NATIVE");
                       testClickOut = testAds.get("CLICK_OUT") == null ? "i0wDAAAAAADLMDA" : (String) testAds.get("CLICK_OUT");
                       testInFeedVideo = testAds.get("IN_FEED_VIDEO") == null ? "fS8DAAAAAADLMDA" : (String) testAds.get("IN_FEED_VIDEO");
                       testInFeedAutoPlayVideo = testAds.get("IN_FEED_AUTO_PLAY_VIDEO") == null ? "SRIDAAAAAADLMDA" : (String) testAds.get("IN_FEED_AUTO_PLAY_VIDEO");
                       testStory = testAds.get("STORY") == null ? "350180" : (String) testAds.get("STORY");
                       testStandardDisplayPlacement = testAds.get("STANDARD_DISPLAY_PLACEMENT") == null ? "1092616" : (String) testAds.get("STANDARD_DISPLAY_PLACEMENT");
                   }



                   // The order matters: the loaded flag and SdkInfo's privacy settings are updated
                   // before listeners run, so a listener sees the new state.
                   configLoaded = true;
                   SdkInfo.getInstance().applyPrivacySettings(shouldApplyCCPA, hasCCPAConsentForVendor, shouldApplyGDPR, hasGDPRConsentForVendor);
                   notifyListeners();
               }
           } catch (Exception ex) {
               logger.error(" Error getting configs: " + ex.getMessage(), ex);
           }

       });
    }

    public List<ConfigListener> getListeners() {
        return listeners;
    }

    public Integer getTimeOnContentActionType() {
        return timeOnContentActionType;
    }

    public boolean getHasCCPAConsentForVendor() {
        return hasCCPAConsentForVendor;
    }

    public boolean getConfigLoaded() {
        return configLoaded;
    }

    public boolean getHasGDPRConsentForVendor() {
        return hasGDPRConsentForVendor;
    }

    public boolean getShouldApplyCCPA() {
        return shouldApplyCCPA;
    }

    public boolean getShouldApplyGDPR() {
        return shouldApplyGDPR;
    }

    public boolean getEnableOMTracking() {
        return enableOMTracking;
    }

    public boolean getShouldTrackSDKError() {
        return shouldTrackSDKError;
    }

    /**
     * Flattens one level of a JSON object into a map of string values. Null input gives an empty
     * map, while malformed JSON is logged and returns null, so callers must check for both null
     * and empty.
     */
    public HashMap parseJsonToMap(String jsonMap) {
        try{
            HashMap map = new HashMap();
            if(jsonMap != null) {
                JSONObject jObject = new JSONObject(jsonMap);
                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jObject.getString(key);
                    map.put(key, value);
                }
            }
            return map;
        } catch(Exception ex){
            logger.error(" error converting jsonToMap: " + ex.getMessage(), ex);
            return null;
        }
    }

}
