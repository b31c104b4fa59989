/*
 * Checks that SdkConfig.init splits one JSON tree into facets (features, options, settings,
 * location, playhead, video, metadata, moat) and that re-init with an empty tree leaves defaults.
 * A second test checks that PingRequester.send issues a GET of the bundle's URL. The server
 * handler holds its reply until a latch opens after send returns, so the request must not block
 * the calling thread.
 */
package media.video.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.analytics.DeviceDetector;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Test
    public void initFillsEachFacetFromItsNode() throws Exception {
        SdkConfig.init(new JSONObject("{features:{moat:true},options:{heartbeatV2:true},"
                + "settings:{c2:'pub',enableGeoLocation:true,extraJson:{ns_st_cl:'9'}},location:{latitude:'1.5'},"
                + "playhead:{thresholdMs:3000},video:{enabled:true,playheadDelay:20000},"
                + "metadata:{title:'t',adFields:{a:'b'},adFieldsEnabled:true},plugins:{moat:{partnerCode:'pc',adIds:{}}}}"));
        SdkConfig config = SdkConfig.getInstance();
        assertTrue(config.features.isEnabled(SdkConfig.PluginType.moat));
        assertFalse(config.features.isEnabled(SdkConfig.PluginType.conviva));
        assertTrue(config.options.heartbeatV2);
        assertEquals("pub", config.settings.get(SdkConfig.ConfigKey.c2.toString()));
        // The string c2 comes back, but settings.get yields null for the boolean
        // enableGeoLocation.
        assertNull(config.settings.get(SdkConfig.ConfigKey.enableGeoLocation.toString()));
        assertEquals("9", config.settings.extraJson.getString("ns_st_cl"));
        // Location values stay strings, and a missing longitude gives null.
        assertEquals("1.5", config.location.get(SdkConfig.LocationKey.latitude));
        assertNull(config.location.get(SdkConfig.LocationKey.longitude));
        assertEquals(3000L, config.playhead.thresholdMs);
        assertTrue(config.video.enabled);
        assertEquals(20000L, config.video.playheadDelay);
        assertEquals("t", config.metadata.pluginConfig.getValue(SdkConfig.MetadataKeys.title.toString()));
        // An unset segB gives null.
        assertNull(config.metadata.pluginConfig.getValue(SdkConfig.MetadataKeys.segB.toString()));
        assertEquals("b", config.metadata.adFields.getString("a"));
        assertTrue(config.metadata.adFieldsEnabled);
        // channelFieldsEnabled is false when unset.
        assertFalse(config.metadata.channelFieldsEnabled);
        assertEquals("pc", config.moat.getValue(SdkConfig.MoatKey.partnerCode.toString()));
        // dimensionsKey is the slash path to the adIds node; with an empty tree it is null.
        assertEquals("plugins/moat/adIds", config.moat.dimensionsKey);

        // Re-init with an empty tree does not keep the earlier values: the facets checked below
        // fall back to their defaults.
        SdkConfig.init(new JSONObject());
        config = SdkConfig.getInstance();
        assertFalse(config.video.enabled);
        assertEquals(0L, config.playhead.thresholdMs);
        assertNull(config.settings.extraJson);
        assertNull(config.metadata.contentFields);
        assertNull(config.moat.dimensionsKey);
    }

    @Test
    public void pingSendsGetOfTheBundleUrlOffTheCallingThread() throws Exception {
        // Capacity 1, since exactly one request is expected.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        // Opened just after send returns; the handler waits on it before recording the request.
        CountDownLatch sent = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Answers only once send has returned, so a send on the calling thread times out.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + sent.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v?init=1&ct=0");
            // The target URL is taken from the bundle's "url" entry.
            PingRequester.send(DeviceDetector.PlayerEvent.EVENT_PING_REQUEST, bundle);
            sent.countDown();
            // The trailing "true" shows the latch opened before the handler's wait timed out,
            // meaning send returned without waiting for the response.
            assertEquals("GET /v?init=1&ct=0 true", requests.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
