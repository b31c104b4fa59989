/*
 * Checks how the heartbeat tracker resolves configured metadata fields against a loaded video.
 * Each configured field value names a key of the video's derived_metadata or holds {{...}} macros
 * filled from the video JSON. The test reads the results through the tracker's
 * customMetadataManager and through the Nielsen metadata lines logged under
 * "NielsenMetadataManager".
 */
package app.analytics.trackers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.analytics.AnalyticsManager;
import app.media.player.core.PlayerEvent;
import media.video.sdk.plugin.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTrackerTest {

    @Test
    public void resolvesHeartbeatMetadataFromDerivedMetadataAndMacros() throws Exception {
        // contentFields, adFields and channelFields map output names to derived_metadata keys or
        // macros. NOPE is never defined, so its macro drops out.
        SdkConfig.init(new JSONObject("{features:{heartbeat:true},metadata:{"
                + "contentFields:{show:'series',episode:'{{DEF_TITLE}}',none:'absent_{{NOPE}}'},"
                + "adFields:{ad:'ad_id'},adFieldsEnabled:true,channelFields:{ch:'series'},"
                + "assetID:'asset',title:'{{DEF_TITLE}}',segA:'Season 1',channel:'Ch 4',vcID:'sub'}}"));
        AnalyticsManager manager = new AnalyticsManager(RuntimeEnvironment.getApplication());
        Bundle load = new Bundle();
        load.putString("videoJson", "{def_title:'Pilot',"
                + "derived_metadata:{series:'Show',ad_id:'A9',asset:'X1'}}");
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, load);

        // Looked up by the LegacyHeartbeatTracker class name but cast to HeartbeatTracker.
        HeartbeatTracker tracker = (HeartbeatTracker) manager.findTracker(LegacyHeartbeatTracker.class.getName());
        analytics.trackers.DefaultAdobeHeartCustomMetadataManager custom = tracker.customMetadataManager;
        // An undefined macro becomes empty, so "absent_{{NOPE}}" resolves to "absent_".
        assertEquals(Map.of("show", "Show", "episode", "Pilot", "none", "absent_"), custom.getContentMetadata());
        assertEquals(Map.of("ad", "A9"), custom.getAdMetadata());
        // Channel metadata is empty although channelFields is set; channelFieldsEnabled is not set
        // in this config, unlike adFieldsEnabled.
        assertEquals(Map.of(), custom.getChannelMetadata());
        assertEquals("Show", custom.resolveValue(new SdkConfig.ConfigValue("series"), "d"));
        assertEquals("Pilot", custom.resolveValue(new SdkConfig.ConfigValue("{{DEF_TITLE}}"), "d"));
        // The default "d" comes back whenever the value resolves to empty, as for an undefined
        // macro or an empty value.
        assertEquals("d", custom.resolveValue(new SdkConfig.ConfigValue("{{NOPE}}"), "d"));
        assertEquals("d", custom.resolveValue(new SdkConfig.ConfigValue(""), "d"));

        List<String> nielsen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NielsenMetadataManager")) nielsen.add(item.msg);
        // Three lines are logged: content first, then ad, then channel.
        assertEquals(3, nielsen.size());
        for (String entry : new String[]{"type=content", "assetid=X1", "program=program", "title=Pilot",
                "segA=Season 1", "adloadtype=2", "adModel=2", "subbrand=sub"}) {
            assertTrue(entry, nielsen.get(0).contains(entry));
        }
        // The order of entries in the ad line is not fixed, so either order of the two entries is
        // accepted.
        assertTrue(nielsen.get(1).matches("Heartbeat Nielsen adMetadataInfo is:\\{(type=ad, assetid=X1|assetid=X1, type=ad)}"));
        assertEquals("Heartbeat Nielsen channelInfo is:{channelName=Ch 4}", nielsen.get(2));
    }
}
