/*
 * Reads each plugin config class back after SdkConfig.init with a small JSON tree. Each config is
 * built from the tree last passed to init, so every test sets its own tree before constructing
 * configs, and empty trees show the defaults. Covers Freewheel settings, DFP timeouts and custom
 * params, authorization flags, and Google Analytics index mapping. It also covers the PAL, Open
 * Measurement, Conviva, Heartbeat and Adobe fields, and the device values stamped by
 * addDeviceInfo.
 */
package media.plugin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.anvato.androidsdk.util.KeyRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import media.video.sdk.plugin.PingRequester;
import media.video.sdk.plugin.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class PluginConfigsTest {

    /**
     * Replaces the process-wide SdkConfig; configs built afterwards read from this tree.
     */
    private static void init(String json) throws Exception {
        SdkConfig.init(new JSONObject(json));
    }

    @Test
    public void freewheelSettingsDropPlaceholdersAndAddCustom() throws Exception {
        init("{}");
        // An empty tree gives settings with no entries.
        JSONObject empty = new FreewheelConfig().getSettings();
        assertEquals(0, empty.length());

        init("{plugins:{freewheel:{siteId:'s1',custom:{csid:'c'}}}}");
        JSONObject settings = new FreewheelConfig().getSettings();
        assertEquals("s1", settings.getString(SdkConfig.FreewheelKey.siteId.jsonName));
        assertEquals("c", settings.getJSONObject("custom").getString("csid"));
    }

    @Test
    public void dfpKeepsCustomParamsRecordsKeysAndPositiveTimeouts() throws Exception {
        // vastLoadTimeout 2.5 is kept, and loadVideoTimeout 0 becomes null. A bitrate value alone
        // leaves bitrateEnabled false.
        init("{plugins:{dfp:{clientSide:{vastLoadTimeout:2.5,loadVideoTimeout:0,bitrate:800}}}}");
        DfpConfig dfp = new DfpConfig();
        assertEquals(2.5f, dfp.clientSideSettings.vastLoadTimeout, 0f);
        assertNull(dfp.clientSideSettings.loadVideoTimeout);
        assertFalse(dfp.clientSideSettings.bitrateEnabled);

        // A DFP key such as clientSide is stored as a value; an unknown key such as iu goes into
        // the custom params. clientSide is also recorded in KeyRegistry.keys.
        dfp.applyConfig(new JSONObject("{clientSide:'cs',iu:'/1/unit'}"));
        assertEquals("cs", dfp.getValue(SdkConfig.DfpKey.clientSide.toString()));
        assertEquals("/1/unit", dfp.getCustomParams().get("iu"));
        assertFalse(dfp.getCustomParams().containsKey("clientSide"));
        assertTrue(KeyRegistry.keys.contains("clientSide"));
    }

    @Test
    public void authorizationIsEnabledOnlyForYes() throws Exception {
        // Only the string "Yes" enables an authorization. "true" does not, and a missing entry
        // counts as disabled.
        init("{restrictions:{authorizations:{chromecast:'Yes',download:'true'}}}");
        RestrictionsConfig restrictions = new RestrictionsConfig();
        assertTrue(restrictions.isAuthorizationEnabled2(SdkConfig.AuthorizationKey.chromecast));
        assertFalse(restrictions.isAuthorizationEnabled2(SdkConfig.AuthorizationKey.download));
        init("{}");
        assertFalse(new RestrictionsConfig().isAuthorizationEnabled2(SdkConfig.AuthorizationKey.chromecast));
    }

    @Test
    public void googleAnalyticsMapsDimensionsAndMetrics() throws Exception {
        init("{plugins:{googleanalytics:{mapping:{customDimension:{videoSecondsViewed:5,context:{d:'x'}},"
                + "customMetric:{videoStart:7}}}}}");
        GoogleAnalyticsConfig ga = SdkConfig.getInstance().analytics;
        // The configured indices 5 and 7 replace the passed defaults. videoPause has no mapping,
        // so its default 31 comes back.
        assertEquals(5, ga.getCustomDimension(SdkConfig.GoogleAnalyticsDimension.videoSecondsViewed, 37));
        assertEquals(7, ga.getCustomMetric(SdkConfig.GoogleAnalyticsMetric.videoStart, 30));
        assertEquals(31, ga.getCustomMetric(SdkConfig.GoogleAnalyticsMetric.videoPause, 31));
        // dimensionsKey leads to the context object under customDimension; with an empty tree it
        // is null.
        assertEquals("x", ga.getJsonObject(ga.dimensionsKey).getString("d"));

        init("{}");
        ga = SdkConfig.getInstance().analytics;
        assertEquals(37, ga.getCustomDimension(SdkConfig.GoogleAnalyticsDimension.videoSecondsViewed, 37));
        assertNull(ga.dimensionsKey);
    }

    @Test
    public void configsFillFieldsFromTheTreeOrDefaults() throws Exception {
        init("{plugins:{pal:{ppid:'p',nonceTimeout:2,expectedVideoPlayerWidth:1280},"
                + "openMeasurement:{partnerName:'pn',omidApiVersion:'1.0'},"
                + "conviva:{customerKey:'ck',isLive:true,mapping:{context:{a:'b'}}},"
                + "heartbeat:{mapping:{ad:{enabled:false,context:{c:'d'}},video:{}}},"
                + "adobeExperienceConfig:{mapping:{chapter:{context:{e:'f'}}}}}}");
        // Values set in the tree override the defaults; unset ones, such as
        // expectedVideoPlayerHeight, keep theirs (480).
        PalConfig pal = new PalConfig();
        assertEquals("p", pal.ppid);
        assertEquals(2.0, pal.nonceTimeout, 0);
        assertEquals(1280L, pal.expectedVideoPlayerWidth);
        assertEquals(480L, pal.expectedVideoPlayerHeight);
        OpenMeasurementConfig om = new OpenMeasurementConfig();
        assertEquals("pn", om.partnerName);
        assertEquals("1.0", om.omidApiVersion);
        ConvivaConfig conviva = new ConvivaConfig();
        assertEquals("ck", conviva.customerKey);
        assertTrue(conviva.isLive);
        assertEquals("b", conviva.contextMapping.getString("a"));
        HeartbeatConfig heartbeat = new HeartbeatConfig();
        // The ad mapping is disabled explicitly. chapterEnabled is true although the tree has no
        // chapter entry.
        assertFalse(heartbeat.adEnabled);
        assertTrue(heartbeat.chapterEnabled);
        assertEquals("d", heartbeat.adContext.getString("c"));
        // mappings holds only the sections given in the tree.
        assertTrue(heartbeat.mappings.has("video"));
        assertFalse(heartbeat.mappings.has("chapter"));
        AdobeExperienceConfig adobe = new AdobeExperienceConfig();
        assertEquals("f", adobe.chapterContext.getString("e"));
        assertTrue(adobe.mappings.has("chapter"));

        // The empty tree shows the defaults: PAL nonce timeout 5 and period 240, an Open
        // Measurement partner version, no Conviva mapping, and null mappings for Heartbeat and
        // Adobe.
        init("{}");
        pal = new PalConfig();
        assertNull(pal.ppid);
        assertEquals(5.0, pal.nonceTimeout, 0);
        assertEquals(240.0, pal.noncePeriod, 0);
        assertEquals("https://www.publisher.example", pal.descriptionUrl);
        om = new OpenMeasurementConfig();
        assertEquals("3.0.0", om.partnerVersion);
        assertNull(om.omidApiVersion);
        conviva = new ConvivaConfig();
        assertEquals(0, conviva.mapping.length());
        assertFalse(conviva.isLive);
        heartbeat = new HeartbeatConfig();
        assertFalse(heartbeat.adEnabled);
        assertNull(heartbeat.mappings);
        assertNull(new AdobeExperienceConfig().mappings);
    }

    @Test
    public void addDeviceInfoStampsDeviceValuesAndFillsMissingOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's settings store supplies the Android ID "aid" that addDeviceInfo reads.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        init("{plugins:{nielsenocr:{C9:'c9',app_id:'mine'},openpixel:{ximpid:'x1'}}}");

        NielsenOcrConfig ocr = new NielsenOcrConfig();
        // The configured C9 survives while device values are stamped in: "NA" for the advertising
        // ID, and PHN and MBL for the default phone.
        ocr.addDeviceInfo(context);
        assertEquals("c9", ocr.getValue("C9"));
        assertEquals("NA", ocr.getValue("did_google_adv_id"));
        assertEquals("PHN", ocr.getValue("device_group"));
        assertEquals("MBL", ocr.getValue("platform"));
        assertEquals("aid", ocr.getValue("did_android_id"));
        // app_id becomes "NIELSEN_APP_ID" even though the tree sets "mine".
        assertEquals("NIELSEN_APP_ID", ocr.getValue("app_id"));

        ComscoreVceConfig vce = new ComscoreVceConfig();
        vce.addDeviceInfo(context);
        // Comscore stores the Android ID under did_x and Build.DEVICE under device.
        assertEquals("aid", vce.getValue("did_x"));
        assertEquals("a", vce.getValue("impl_type"));
        assertEquals("android", vce.getValue("platform"));
        assertEquals(Build.DEVICE, vce.getValue("device"));

        OpenPixelConfig pixel = new OpenPixelConfig();
        // OpenPixel needs no context; dv_app is "NA" in this environment.
        pixel.addDeviceInfo();
        assertEquals("x1", pixel.getValue("ximpid"));
        assertEquals("NA", pixel.getValue("dv_app"));
        assertEquals(Build.MODEL, pixel.getValue("dv_type"));
        assertEquals(PingRequester.getSdkVersion(), pixel.getValue("dv_sdk"));
    }

    @Test
    @Config(qualifiers = "large")
    public void nielsenOcrMarksTablets() throws Exception {
        init("{}");
        NielsenOcrConfig ocr = new NielsenOcrConfig();
        ocr.addDeviceInfo(RuntimeEnvironment.getApplication());
        assertEquals("TAB", ocr.getValue("device_group"));
    }
}
