/*
 * Robolectric tests that run AdConfig, AdFetcher and AdStore against a local HttpServer. setUp
 * clears the singletons, sets the app version and points ApiClient's base URL at the server. For
 * each request the server records the decoded query and the number of requests open at once. It
 * then replies with a canned status and body, chosen by "config" for the config path or by the
 * ntv_section parameter otherwise. Listener calls are stored as short strings. The tests poll for
 * them while idling the main looper, because results are posted to that looper.
 */
package ad.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdk.ads.android.info.SdkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdRequestsTest {

    private HttpServer server;
    /** Response per request: "config" or the ad section name maps to {status, body}. */
    private final Map<String, Object[]> responses = new HashMap<>();
    /**
     * Holds the decoded query of each request in arrival order. Server threads add to it while the
     * test thread reads it, so it is a copy-on-write list.
     */
    private final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();
    /**
     * Entries look like "loaded section slot campaignId" or "failed section slot".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** Requests the server is answering now, and the most at once. */
    private final AtomicInteger inFlight = new AtomicInteger();
    private final AtomicInteger mostInFlight = new AtomicInteger();
    private final AdLoadListener listener = new AdLoadListener() {
        @Override
        public void onAdLoaded(String section, Ad ad, Integer slotIndex) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            // optInt returns 0 when the body has no adCampaignID, so such ads are logged with
            // campaign 0.
            events.add("loaded " + section + " " + slotIndex + " " + ad.getJson().optInt("adCampaignID"));
        }

        @Override
        public void onAdFailed(String section, Integer slotIndex) {
            events.add("failed " + section + " " + slotIndex);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Nulls each class's static instance so every test starts with no loaded config, no
        // fetcher state and no cached ads.
        for (Class<?> type : Arrays.asList(AdConfig.class, AdFetcher.class, AdStore.class)) {
            field(type, "instance").set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Sets the version name that the config request reports as ntv_appv.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1";
        SdkInfo.getInstance().init(app);
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            // Splits each pair only at its first "=", so a value containing "=" stays whole. Only
            // values are decoded; keys are kept raw.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            queries.add(query);
            // Keeps the highest number of overlapping requests. The 20 ms sleep keeps each request
            // open long enough for an overlap to be seen.
            mostInFlight.accumulateAndGet(inFlight.incrementAndGet(), Math::max);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            inFlight.decrementAndGet();
            boolean config = exchange.getRequestURI().getPath().equals("/sdk/config");
            // Every section a test requests needs an entry in responses, or response is null and
            // the handler throws.
            Object[] response = responses.get(config ? "config" : query.get("ntv_section"));
            // Replaces "{slot}" with the request's slot parameter, so "adCampaignID":{slot} for
            // slot 2 becomes "adCampaignID":2.
            byte[] body = ((String) response[1]).replace("{slot}", String.valueOf(query.get("slot"))).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) response[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool lets the server answer several requests at once. Without it, mostInFlight
        // could never go above 1, and the check at the end of the one-section test would prove
        // nothing.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Redirects ApiClient to this server; tearDown clears the property so later tests do not
        // reach a stopped port.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        server.stop(0);
    }

    @Test
    public void fetchConfigSendsAppInfoAndAppliesResponse() throws Exception {
        // commit writes synchronously, so the strings are stored before fetchConfig reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_TCString", "CPtc").putString("IABUSPrivacy_String", "1YNN").commit();
        // The connect timeout is given as the string "2500" and the CCPA consent as "TRUE", so
        // this also checks that the config parser accepts numbers and booleans written as strings.
        responses.put("config", new Object[] {200, "{\"adCacheLimit\":4,\"adRequestConnectTimeout\":\"2500\","
                + "\"adRequestReadTimeout\":3000,\"dfpParams\":{\"dfpHtmlPath\":[\"root\",\"html\"]},"
                + "\"url\":{\"sdkRequestPath\":\"https://ads.example/req\"},\"shouldApplyGDPR\":true,\"hasCCPAConsentForNativo\":\"TRUE\"}"});
        List<Boolean> seenByListener = new ArrayList<>();
        // Captures the state at notification time. The listener must see the GDPR and CCPA flags
        // already applied and the config marked loaded.
        AdConfig.getInstance().getListeners().add(() -> seenByListener.add(SdkInfo.getInstance().getShouldApplyGDPR()
                && SdkInfo.getInstance().getHasCCPAConsent() && AdConfig.getInstance().getConfigLoaded()));

        AdConfig.getInstance().fetchConfig();
        await(() -> !seenByListener.isEmpty());

        Map<String, String> query = queries.get(0);
        assertEquals("0.1.0", query.get("ntv_sdk"));
        assertEquals("2.1", query.get("ntv_appv"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), query.get("ntv_bundleid"));
        assertEquals("CPtc", query.get("ntv_gdpr_consent"));
        assertEquals("1YNN", query.get("us_privacy"));
        AdConfig config = AdConfig.getInstance();
        // Exactly one notification, and all three conditions held when it ran.
        assertEquals(Arrays.asList(true), seenByListener);
        assertEquals(4, config.getAdCacheLimit());
        assertEquals(2500, (int) config.getAdRequestConnectTimeout());
        assertEquals(3000, (int) config.getAdRequestReadTimeout());
        // htmlPaths has no getter, so it is read by reflection.
        assertEquals(Arrays.asList("root", "html"), field(AdConfig.class, "htmlPaths").get(config));
        assertEquals("https://ads.example/req", config.sdkRequestPath);
    }

    @Test
    public void fetchConfigWithoutAppVersionLeavesItOutAndLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null version name must leave ntv_appv out of the query, not send "null".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        responses.put("config", new Object[] {200, "{\"adCacheLimit\":2}"});
        AdConfig.getInstance().fetchConfig();
        await(() -> AdConfig.getInstance().getConfigLoaded());
        assertFalse(queries.get(0).containsKey("ntv_appv"));
        assertEquals("0.1.0", queries.get(0).get("ntv_sdk"));
    }

    @Test
    public void requestsForOneSectionAtOnceEachGetTheirSlotsAd() throws Exception {
        responses.put("feed", new Object[] {200, "{\"placements\":[{}],\"adCampaignID\":{slot},"
                + "\"sysInfo\":{\"viewableDelay\":0,\"viewableRatio\":50}}"});
        // Four requests for one section go out back to back, each with its own slot parameter.
        for (int slot = 0; slot < 4; slot++) {
            Map<String, String> params = new HashMap<>();
            params.put("slot", String.valueOf(slot));
            AdFetcher.getInstance().requestAd("feed", slot, listener, params, false);
        }
        awaitEvents(4);
        assertTrue(events.containsAll(Arrays.asList("loaded feed 0 0", "loaded feed 1 1", "loaded feed 2 2", "loaded feed 3 3")));
        // A peak of one shows the requests for one section reached the server one at a time. Each
        // slot still got the ad whose campaign id equals its slot number.
        assertEquals(1, mostInFlight.get());
    }

    @Test
    public void fetchConfigErrorOrBadNumberLeavesConfigNotLoaded() throws Exception {
        // A 500 reply logs one AdConfig error and leaves the config not loaded.
        responses.put("config", new Object[] {500, "{}"});
        AdConfig.getInstance().fetchConfig();
        await(() -> errorCount() == 1);
        // With no consent strings stored, both consent parameters are left out rather than sent
        // empty.
        assertFalse(queries.get(0).containsKey("ntv_gdpr_consent") || queries.get(0).containsKey("us_privacy"));
        assertFalse(AdConfig.getInstance().getConfigLoaded());

        // The valid connect timeout is applied, but the non-numeric read timeout logs a second
        // error and keeps the config not loaded.
        responses.put("config", new Object[] {200, "{\"adRequestConnectTimeout\":1500,\"adRequestReadTimeout\":\"slow\"}"});
        AdConfig.getInstance().fetchConfig();
        await(() -> errorCount() == 2);
        assertEquals(1500, (int) AdConfig.getInstance().getAdRequestConnectTimeout());
        assertFalse(AdConfig.getInstance().getConfigLoaded());
    }

    @Test
    public void requestAdWithPlacementsReachesOnAdLoaded() throws Exception {
        responses.put("news", new Object[] {200, "{\"placements\":[{\"id\":1}],\"adCampaignID\":7,"
                + "\"sysInfo\":{\"viewableDelay\":1000,\"viewableRatio\":0}}"});
        Map<String, String> params = new HashMap<>();
        // The space checks that the value is URL-encoded on the way out and arrives unchanged
        // after decoding.
        params.put("ntv_pl", "p 1");

        AdFetcher.getInstance().requestAd("news", 2, listener, params, false);
        awaitEvents(1);

        assertEquals(Arrays.asList("loaded news 2 7"), events);
        assertEquals("p 1", queries.get(0).get("ntv_pl"));
        // Returns the section that the fetch already filled, not a new one.
        Section section = AdStore.getInstance().getOrCreateSection("news");
        assertEquals(1, section.getCachedAdCount());
        assertEquals(Arrays.asList(7), section.getCampaignIds());
    }

    @Test
    public void failedAdsReachOnAdFailedOnce() throws Exception {
        // Three failure cases: an empty placements list, a sysInfo without its viewable fields,
        // and HTTP 503.
        responses.put("empty", new Object[] {200, "{\"placements\":[],\"sysInfo\":{\"viewableDelay\":0,\"viewableRatio\":50}}"});
        responses.put("noSysInfo", new Object[] {200, "{\"placements\":[{}],\"sysInfo\":{}}"});
        responses.put("broken", new Object[] {503, "{}"});

        AdFetcher.getInstance().requestAd("empty", 0, listener, null, false);
        AdFetcher.getInstance().requestAd("noSysInfo", 1, listener, null, false);
        // This request has no slot, so its failure is logged as "failed broken null".
        AdFetcher.getInstance().requestAdForSection("broken", listener, null, false);
        awaitEvents(3);
        // Waits and idles the looper again so that any second failure callback would arrive; a
        // count of three then shows each request failed exactly once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, events.size());
        assertTrue(events.containsAll(Arrays.asList("failed empty 0", "failed noSysInfo 1", "failed broken null")));
        assertEquals(0, AdStore.getInstance().getOrCreateSection("empty").getCachedAdCount());
    }

    @Test
    public void requestAdOverCacheLimitIsQueued() throws Exception {
        // A cache limit of 1 means the first feed ad fills the section, so the second feed request
        // is queued instead of sent.
        responses.put("config", new Object[] {200, "{\"adCacheLimit\":1}"});
        responses.put("feed", new Object[] {200, "{\"placements\":[{}],\"sysInfo\":{\"viewableDelay\":0,\"viewableRatio\":50}}"});
        AdConfig.getInstance().fetchConfig();
        await(() -> AdConfig.getInstance().getConfigLoaded());
        AdFetcher.getInstance().requestAd("feed", 0, listener, null, false);
        awaitEvents(1);

        Map<String, String> params = new HashMap<>();
        AdFetcher.getInstance().requestAd("feed", 1, listener, params, false);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded feed 0 0"), events);
        // The two queries are the config request and the first feed request; the queued request
        // sent nothing.
        assertEquals(2, queries.size());
        PendingAdRequest pending = AdStore.getInstance().getOrCreateSection("feed").getPendingRequests().get(0);
        assertEquals("feed", pending.getSection());
        assertSame(listener, pending.getLoader());
        // The pending request holds the same params map instance that was passed in.
        assertSame(params, pending.getParams());

        // The finished request was not counted in flight, so one pumpNext request fills the limit.
        AdFetcher.getInstance().requestAd("other", 0, listener, null, true);
        AdFetcher.getInstance().requestAd("other", 1, listener, null, true);
        // Only the second request waits. events already holds the feed load, so awaiting two
        // events needs just one load from this section.
        assertEquals(1, AdStore.getInstance().getOrCreateSection("other").getPendingRequests().size());
        awaitEvents(2);
    }

    /**
     * getDeclaredField finds private fields declared by that exact class, not inherited ones.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static long errorCount() {
        // Counts error-level entries logged under AdConfig's fully qualified class name.
        return ShadowLog.getLogsForTag(AdConfig.class.getName()).stream().filter(log -> log.type == Log.ERROR).count();
    }

    private void awaitEvents(int count) throws InterruptedException {
        await(() -> {
            // Idles on every poll, because callbacks posted to the main looper run only when
            // Robolectric idles it.
            shadowOf(Looper.getMainLooper()).idle();
            return events.size() >= count;
        });
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds. It then checks once more so that a
        // timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
