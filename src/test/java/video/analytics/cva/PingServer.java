/*
 * A loopback HTTP server that records each request with its method, path, body and decoded query.
 * It answers tracker config paths with the config JSON and every other path with an empty 200.
 * pings and eventIds filter that record in arrival order, and resetSingletons clears the static
 * instances that the code under test keeps.
 */
package video.analytics.cva;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Config host and ping endpoint on 127.0.0.1; records every request it gets. */
class PingServer {
    static class Request {
        String method, path, body;
        Map<String, String> query = new HashMap<>();
    }

    final HttpServer server;
    /**
     * The handler adds requests from the server's thread while tests read them, hence a
     * copy-on-write list.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The answer to /v1/trackers/<id>. */
    String config;

    PingServer() throws IOException {
        // Port 0 lets the system pick a free port; url and the config read it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.path = uri.getPath();
            r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    // Limit 2 keeps any further = inside the value.
                    String[] kv = pair.split("=", 2);
                    r.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            requests.add(r);
            byte[] reply = r.path.startsWith("/v1/trackers/") ? config.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // pingUrl has no scheme, srv-1 is the id that metadata PUTs use, and isEnabled is the only
        // true value.
        config = "{\"pingUrl\":\"//127.0.0.1:" + server.getAddress().getPort()
                + "\",\"trackerId\":\"srv-1\",\"isEnabled\":true}";
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The pings (GETs that carry an e:id), in the order they came. */
    List<Request> pings() {
        List<Request> pings = new ArrayList<>();
        for (Request r : requests) {
            if (r.query.containsKey("e:id")) pings.add(r);
        }
        return pings;
    }

    List<String> eventIds() {
        List<String> ids = new ArrayList<>();
        for (Request r : pings()) ids.add(r.query.get("e:id"));
        return ids;
    }

    /** Clears the process-wide tracker and config that earlier tests left behind. */
    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {CvaTracker.class, AnalyticsConfig.class}) {
            // Both classes must keep a static field named instance; otherwise this throws and
            // setup fails.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
