/*
 * Robolectric tests of CvaTracker alone against PingServer. They cover the config fetch that
 * getInstance makes, the content metadata PUT, pings held until an endpoint exists, and the cases
 * where nothing at all is sent. Each test clears the singletons first and, at some point, sets
 * AnalyticsConfig's endpoint to the plain http server by hand.
 */
package video.analytics.cva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CvaTrackerTest {
    private PingServer server;

    @Before
    public void setUp() throws Exception {
        PingServer.resetSingletons();
        server = new PingServer();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    private CvaTracker tracker() {
        // The trailing slash on the config URL still yields the path /v1/trackers/t-1.
        CvaTracker tracker = CvaTracker.getInstance("t-1", server.url() + "/", null);
        AnalyticsConfig.getInstance().endpoint = server.url();
        return tracker;
    }

    @Test
    public void contentMetadataIsPutToTheServersTrackerIdWhenItHasATitle() throws Exception {
        CvaTracker tracker = tracker();
        assertEquals("/v1/trackers/t-1", server.requests.get(0).path);
        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("media_id", 42);
        // Without a title nothing is sent, so the count stays at the one config request.
        tracker.sendContentMetadata(metadata);
        assertEquals(1, server.requests.size());

        metadata.put("title", "Pilot");
        metadata.put("customData", "{\"genre\":\"drama\"}");
        tracker.sendContentMetadata(metadata);
        assertEquals(2, server.requests.size());
        PingServer.Request put = server.requests.get(1);
        assertEquals("PUT", put.method);
        // The PUT goes to srv-1, the id from the server's config, not t-1, with media_id 42 in the
        // path; customData arrives as a nested object, not a string.
        assertEquals("/v1alpha/trackers/srv-1/videos/42", put.path);
        assertNotNull(put.query.get("ct"));
        JSONObject json = new JSONObject(put.body);
        assertEquals("Pilot", json.getString("title"));
        assertEquals("drama", json.getJSONObject("customData").getString("genre"));
    }

    @Test
    public void eventsWaitForAnEndpointAndGoOutOldestFirst() {
        // An empty config has no pingUrl, so no endpoint is set and the first events wait.
        server.config = "{}";
        CvaTracker tracker = CvaTracker.getInstance("t-1", server.url(), null);
        tracker.initSdk();
        tracker.trackLoadStart();
        assertEquals(1, server.requests.size());

        AnalyticsConfig.getInstance().endpoint = server.url();
        tracker.trackPlaybackStart();
        // Once an endpoint is set, the held player_loaded goes out before video_start without any
        // looper idling; trackLoadStart adds no ping here.
        assertEquals(Arrays.asList("player_loaded", "video_start"), server.eventIds());
        PingServer.Request start = server.pings().get(1);
        assertEquals("t-1", start.query.get("t:id"));
        assertNotNull(start.query.get("q:start_time"));
        assertNotNull(start.query.get("ct"));
    }

    @Test
    public void debugModeAndADisabledTrackerSendNothing() throws Exception {
        // With this flag true before getInstance, not even the config request is made.
        AnalyticsConfig.getInstance().enabled = true;
        AnalyticsConfig.getInstance().endpoint = server.url();
        CvaTracker tracker = CvaTracker.getInstance("t-1", server.url(), null);
        tracker.initSdk();
        tracker.trackPlaybackStart();
        assertTrue(server.requests.isEmpty());

        PingServer.resetSingletons();
        // isEnabled is the only true in the config, so this disables the tracker; only the config
        // fetch then reaches the server.
        server.config = server.config.replace("true", "false");
        tracker = tracker();
        tracker.initSdk();
        tracker.trackPlayhead(5, 100);
        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("media_id", 42);
        metadata.put("title", "Pilot");
        tracker.sendContentMetadata(metadata);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aTrackerWithoutIdTakesEveryCallAndSendsNothing() throws Exception {
        AnalyticsConfig.getInstance().endpoint = server.url();
        // With an empty tracker id, every call below, initSdk last, returns without a request and
        // without throwing.
        CvaTracker tracker = CvaTracker.getInstance("", server.url(), null);
        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("media_id", 42);
        tracker.setLocation("48.1", "11.5");
        tracker.sendVideoInfo(metadata);
        tracker.sendAdMetadata(metadata);
        tracker.sendEventMetadata(metadata);
        tracker.trackPlaybackStart();
        tracker.trackBitrate("100");
        tracker.trackBitrate("200");
        tracker.trackPlayhead(5, 100);
        tracker.trackVideoEnded();
        tracker.endSession();
        tracker.initSdk();
        assertTrue(server.requests.isEmpty());
    }
}
