/*
 * Checks how AnalyticsManager builds trackers from SdkConfig and fans calls out to them, reading
 * private fields by reflection. With every plugin type enabled, the manager's tracker list must
 * hold one tracker per expected class, in a fixed order, each findable by class name. A video load
 * must then reach remote settings and the Google Analytics log. After attachPlayer and release,
 * each tracker must be marked stopped. A second test checks that construction fails without a
 * context or without an initialised SdkConfig.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.anvato.androidsdk.player.AnvatoSurfaceView;
import com.anvato.androidsdk.player.PalTracker;
import com.anvato.androidsdk.player.VideoPlayer;
import com.sun.net.httpserver.HttpServer;

import analytics.trackers.BaseMetadataListener;
import analytics.trackers.ComScoreMetadataManager;
import analytics.trackers.GoogleAnalyticsManager;
import analytics.trackers.MoatManager;
import analytics.trackers.VideoViewPinger;
import app.analytics.settings.RemoteSettings;
import app.analytics.trackers.AdobeExperienceTracker;
import app.analytics.trackers.AkamaiQosTracker;
import app.analytics.trackers.ConvivaTracker;
import app.analytics.trackers.HeartbeatTracker;
import app.analytics.trackers.nielsen.NielsenDcrTracker;
import app.analytics.trackers.nielsen.NielsenTvrTracker;
import app.analytics.trackers.openmeasurement.OpenMeasurementTracker;
import app.core.AnalyticsException;
import app.media.player.core.PlayerEvent;
import media.video.sdk.plugin.SdkConfig;
import video.analytics.cva.CvaManager;
import video.analytics.cva.CvaTracker;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * This local server's address is passed as configUrl. It has no handlers and is stopped after
     * each test.
     */
    private HttpServer configHost;

    @After
    public void tearDown() throws Exception {
        if (configHost != null) configHost.stop(0);
        // CvaTracker keeps its first configuration for the process; drop it for later tests.
        setStatic(CvaTracker.class, "instance", null);
    }

    /**
     * getDeclaredField finds only fields declared by type itself, not inherited ones, so inherited
     * fields must be read through the declaring class. Pass a null target for statics.
     */
    private static Object field(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Overwrites a static field; used here to clear singletons between tests.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void buildsEveryEnabledTrackerAndForwardsToEach() throws Exception {
        configHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configHost.start();
        JSONObject features = new JSONObject();
        // Enables every plugin type under its toString name.
        for (SdkConfig.PluginType type : SdkConfig.PluginType.values()) features.put(type.toString(), true);
        SdkConfig.init(new JSONObject()
                .put("features", features)
                .put("options", new JSONObject().put("heartbeatV2", true))
                .put("settings", new JSONObject().put("trackerId", "t1")
                        .put("configUrl", "http://127.0.0.1:" + configHost.getAddress().getPort())));

        AnalyticsManager manager = new AnalyticsManager(RuntimeEnvironment.getApplication());

        // The expected construction order. Index 9 is MoatManager, which is used again at the end
        // of the test.
        Class<?>[] order = {RemoteSettings.class, PalTracker.class, AkamaiQosTracker.class,
                ComScoreMetadataManager.class, ConvivaTracker.class, GoogleAnalyticsManager.class,
                CvaManager.class, AdobeExperienceTracker.class, HeartbeatTracker.class, MoatManager.class,
                NielsenDcrTracker.class, NielsenTvrTracker.class, OpenMeasurementTracker.class,
                VideoViewPinger.class};
        List<?> trackers = (List<?>) field(AnalyticsManager.class, manager, "trackers");
        assertEquals(order.length, trackers.size());
        for (int i = 0; i < order.length; i++) {
            // findTracker, given a fully qualified name, returns the same instance stored at that
            // position.
            assertSame(trackers.get(i), manager.findTracker(order[i].getName()));
        }
        assertNull(manager.findTracker("Missing"));

        Bundle load = new Bundle();
        load.putString("videoJson", "{\"def_title\":\"Movie\"}");
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, load);
        // The video JSON key def_title becomes the DEF_TITLE macro.
        assertEquals("Movie", RemoteSettings.getInstance().expand("{{DEF_TITLE}}"));
        // Google Analytics logs its hit under "gms.Tracker" with the title as the el parameter.
        assertTrue(ShadowLog.getLogsForTag("gms.Tracker").get(0).msg.contains("&el=Movie"));

        VideoPlayer player = new VideoPlayer(new AnvatoSurfaceView(RuntimeEnvironment.getApplication()));
        manager.attachPlayer(player);
        // After release, each tracker except MoatManager still holds the attached player, and
        // every tracker is marked stopped.
        manager.release();
        for (Object tracker : trackers) {
            // MoatManager keeps only the player's surface.
            Object expected = tracker instanceof MoatManager ? null : player;
            // player and stopped are declared on BaseMetadataListener, so they are read through
            // that class.
            assertSame(expected, field(BaseMetadataListener.class, tracker, "player"));
            assertEquals(true, field(BaseMetadataListener.class, tracker, "stopped"));
        }
        // trackers.get(9) is the MoatManager, following the order above.
        assertSame(player.getSurfaceView(), field(MoatManager.class, trackers.get(9), "videoSurface"));
    }

    @Test
    public void throwsWithoutContextOrConfig() throws Exception {
        SdkConfig.init(new JSONObject());
        assertThrows(AnalyticsException.class, () -> new AnalyticsManager(null));
        // Clears the SdkConfig singleton so the second construction runs with no config.
        setStatic(SdkConfig.class, "instance", null);
        assertThrows(AnalyticsException.class, () -> new AnalyticsManager(RuntimeEnvironment.getApplication()));
    }
}
