/*
 * Feeds playheads to AnalyticsManager with video pings enabled and checks which GET queries reach
 * a local HTTP server. The video-view URL arrives through a smart XML event. After that, playheads
 * every 500 ms from 0 to 15000 must yield exactly four pings. Pings land on the server's threads,
 * so the test collects them in a blocking queue and sorts them before comparing.
 */
package analytics.trackers;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import app.analytics.AnalyticsManager;
import app.analytics.DeviceDetector;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;
import media.video.sdk.plugin.SdkConfig;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewPingerTest {

    @Test
    public void pingsAtThresholdsAfterVideoViewUrl() throws Exception {
        BlockingQueue<String> pings = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back below to build the ping URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            pings.add(exchange.getRequestURI().getQuery());
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            SdkConfig.init(new JSONObject("{video:{enabled:true}}"));
            AnalyticsManager manager = new AnalyticsManager(RuntimeEnvironment.getApplication());
            Bundle load = new Bundle();
            load.putString("videoJson", "{}");
            manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, load);
            Bundle smartXml = new Bundle();
            smartXml.putString("type", "videoView");
            smartXml.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/vv?id=7");
            manager.onEvent(DeviceDetector.PlayerEvent.EVENT_SMART_XML, smartXml);

            // Sends 31 playheads; the expected pings are init=1 at ct=0 and init=0 at ct values 5,
            // 10 and 15.
            for (long ts = 0; ts <= 15000; ts += 500) {
                Bundle playhead = new Bundle();
                playhead.putLong("ts", ts);
                manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead);
            }
            List<String> received = new ArrayList<>();
            for (int i = 0; i < 4; i++) received.add(pings.poll(10, TimeUnit.SECONDS));
            // Arrival order is not fixed, so the list is sorted as strings, which is why "ct=5"
            // sorts after "ct=15".
            received.sort(null);
            assertEquals(List.of("id=7&init=0&ct=10", "id=7&init=0&ct=15", "id=7&init=0&ct=5", "id=7&init=1&ct=0"), received);
            // Waits briefly for a fifth ping that must not arrive.
            assertEquals(null, pings.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
