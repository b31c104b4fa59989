/*
 * Robolectric tests that feed CvaManager the player, stream and device events of a playback and
 * check, through PingServer, which pings reach the endpoint and which query fields they carry.
 * setUp starts from cleared singletons and initializes SdkConfig with a tracker id, the server as
 * config host and a fixed location. It then builds the manager, which fetches the tracker config
 * at once. That config yields an https endpoint, so setUp points the endpoint back at the plain
 * http server. Each test idles the main looper for 500 ms before reading the pings in arrival
 * order.
 */
package video.analytics.cva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import app.analytics.DeviceDetector;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;
import media.video.sdk.plugin.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CvaManagerTest {

    /**
     * Builds the bundle a VIDEO_PLAYHEAD event carries, such as position 5000 of length 100000;
     * the live test passes a length of 0.
     */
    private static Bundle playhead(long ts, long duration) {
        Bundle b = new Bundle();
        b.putLong("ts", ts);
        b.putLong("duration", duration);
        return b;
    }

    private PingServer server;
    private CvaManager manager;

    @Before
    public void setUp() throws Exception {
        // CvaTracker and AnalyticsConfig are process-wide instances, so clearing them lets each
        // test see its own config fetch as the first request.
        PingServer.resetSingletons();
        server = new PingServer();
        // Geolocation is on with these coordinates, so every ping carries u:loc as {48.1};{11.5}.
        SdkConfig.init(new JSONObject()
                .put("settings", new JSONObject().put("trackerId", "t-1")
                        .put("configUrl", server.url()).put("enableGeoLocation", "true"))
                .put("location", new JSONObject().put("latitude", "48.1").put("longitude", "11.5")));
        manager = new CvaManager(RuntimeEnvironment.getApplication());
        assertEquals("/v1/trackers/t-1", server.requests.get(0).path);
        assertEquals(server.url().replace("http:", "https:"), AnalyticsConfig.getInstance().endpoint);
        AnalyticsConfig.getInstance().endpoint = server.url();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    @Test
    public void playbackEventsReachThePingEndpoint() {
        manager.onPlayerEvent(PlayerEvent.SDK_READY, null, new Bundle());
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_STARTED, null, new Bundle());
        Bundle load = new Bundle();
        // video_type 1 is reported as a:stream_type vod, and upload_id becomes a:id on every ping
        // after player_loaded.
        load.putString("videoJson", "{\"upload_id\":\"u-9\",\"video_type\":\"1\"}");
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, load);
        manager.onStreamEvent(StreamEvent.VIDEO_STARTED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead(5000, 100000));
        manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead(6000, 100000));
        Bundle ad = new Bundle();
        ad.putString("adID", "ad-1");
        manager.onStreamEvent(StreamEvent.STREAMINFO_AD_STARTED, ad);
        // A playhead during the ad; the w:hs check below shows that it is left out.
        manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead(7000, 100000));
        for (DeviceDetector.PlayerEvent e : new DeviceDetector.PlayerEvent[] {
                DeviceDetector.PlayerEvent.EVENT_AD_25_PERCENT, DeviceDetector.PlayerEvent.EVENT_AD_50_PERCENT,
                DeviceDetector.PlayerEvent.EVENT_AD_75_PERCENT, DeviceDetector.PlayerEvent.EVENT_AD_COMPLETE}) {
            manager.onEvent(e, new Bundle());
        }
        manager.onStreamEvent(StreamEvent.STREAMINFO_CONTENT_STARTED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead(100000, 100000));
        manager.onStreamEvent(StreamEvent.VIDEO_ENDED, new Bundle());
        // Only 9 of the 11 pings have arrived before the main looper runs, so the rest go out
        // through work posted to it.
        assertEquals(9, server.pings().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Arrays.asList("player_loaded", "content_start", "video_start", "playing", "ad_start",
                "ad_first_quarter", "ad_second_quarter", "ad_third_quarter", "ad_complete", "playing",
                "video_complete"), server.eventIds());
        List<PingServer.Request> pings = server.pings();
        for (PingServer.Request ping : pings) {
            assertEquals("t-1", ping.query.get("t:id"));
            assertEquals("{48.1};{11.5}", ping.query.get("u:loc"));
        }
        for (PingServer.Request ping : pings.subList(1, pings.size())) {
            assertEquals("u-9", ping.query.get("a:id"));
            assertEquals("vod", ping.query.get("a:stream_type"));
        }
        assertNotNull(pings.get(2).query.get("q:start_time"));
        assertEquals("0", pings.get(3).query.get("w:sec"));
        // Ping 3 is the first playing: 5000 of 100000 is 5%, the first of ten w:hs slots. In ping
        // 9 that slot is still 1 although 6000 falls there too, and 100000 of 100000 marks the
        // last slot.
        assertEquals("1,0,0,0,0,0,0,0,0,0", pings.get(3).query.get("w:hs"));
        // Ad pings take ad:id from the adID bundle value and a:type ad; after
        // STREAMINFO_CONTENT_STARTED, a:type is main again.
        assertEquals("ad-1", pings.get(4).query.get("ad:id"));
        assertEquals("ad", pings.get(4).query.get("a:type"));
        assertEquals("main", pings.get(10).query.get("a:type"));
        // the positions since the first "playing", without the one during the ad
        assertEquals("1,0,0,0,0,0,0,0,0,1", pings.get(9).query.get("w:hs"));
        assertTrue(pings.get(9).query.containsKey("w:sec"));
    }

    /**
     * Duplicate SDK_READY, buffering and end events each yield one ping. The program metadata
     * gives program_changed ahead of video_start. Only one bitrate_changed is sent, for the move
     * from 800 to 1200.
     */
    @Test
    public void aLiveStreamReportsProgramsRebufferBitrateAndEndsOnce() throws Exception {
        manager.onPlayerEvent(PlayerEvent.SDK_READY, null, new Bundle());
        manager.onPlayerEvent(PlayerEvent.SDK_READY, null, new Bundle());
        Bundle load = new Bundle();
        // With both ids present, a:id is the xurl x-7, and video_type 2 is reported as linear.
        load.putString("videoJson", "{\"upload_id\":\"u-1\",\"xurl\":\"x-7\",\"video_type\":\"2\"}");
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, load);
        Bundle program = new Bundle();
        // eventid becomes l:event_id and event.def_callsign becomes l:channel_id, with
        // l:event_type beacon.
        program.putString("metaDataString", "{\"eventid\":\"b-1\",\"event\":{\"def_callsign\":\"KXYZ\"}}");
        manager.onPlayerEvent(PlayerEvent.NEW_PROGRAM_METADATA, null, program);
        manager.onStreamEvent(StreamEvent.VIDEO_STARTED, new Bundle());
        // With a length of 0, the playing ping carries an empty w:hs.
        manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead(30000, 0));
        manager.onStreamEvent(StreamEvent.VIDEO_BUFFERING_STARTED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_BUFFERING_STARTED, new Bundle());
        for (int bitrate : new int[] {800, 1200}) {
            Bundle b = new Bundle();
            b.putInt("bitrate", bitrate);
            manager.onStreamEvent(StreamEvent.VIDEO_BITRATE_CHANGED, b);
        }
        // Playlist completion and the end of the video together give one video_complete.
        manager.onStreamEvent(StreamEvent.VIDEO_PLAYLIST_COMPLETED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_ENDED, new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Arrays.asList("player_loaded", "content_start", "program_changed", "video_start", "playing",
                "rebuffer", "bitrate_changed", "playing", "video_complete"), server.eventIds());
        List<PingServer.Request> pings = server.pings();
        assertEquals("x-7", pings.get(1).query.get("a:id"));
        assertEquals("linear", pings.get(1).query.get("a:stream_type"));
        assertEquals("beacon", pings.get(2).query.get("l:event_type"));
        assertEquals("b-1", pings.get(2).query.get("l:event_id"));
        assertEquals("KXYZ", pings.get(2).query.get("l:channel_id"));
        assertEquals("", pings.get(4).query.get("w:hs"));
        assertEquals("800", pings.get(6).query.get("q:p_bitrate"));
        assertEquals("1200", pings.get(6).query.get("q:bitrate"));
        assertEquals("1200", pings.get(7).query.get("q:bitrate"));
    }
}
