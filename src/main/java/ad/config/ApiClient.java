package ad.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends the config and ad requests: each is a GET with the params that have a value as its query,
 * with AdConfig's timeouts. Requests and their callbacks run one at a time on one background thread.
 */
public class ApiClient {

    public static final String DEFAULT_SDK_REQUEST_PATH = "https://s.adsdk.example/serve/sdk";
    public static final String DEFAULT_DFP_REQUEST_PATH = "https://s.adsdk.example/serve/dfp";
    /**
     * When set (for example "http://127.0.0.1:8080"), it replaces the scheme, host and port of
     * every request URL; the path and query stay.
     */
    public static final String BASE_URL_PROPERTY = "ad.config.baseUrl";

    private static ApiClient instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface ConfigCallback {
        void onResponse(HashMap configMap, Exception error);
    }

    public interface AdCallback {
        void onResponse(Ad ad, JSONObject sysInfo, Exception error);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
    }

    /**
     * The map holds the response object's keys, each value as a string (objects and arrays as
     * their JSON text).
     */
    public void requestConfig(String url, Map<String, String> params, ConfigCallback callback) {
        executor.execute(() -> {
            HashMap configMap = new HashMap();
            try {
                JSONObject json = get(url, params);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    configMap.put(key, String.valueOf(json.get(key)));
                }
            } catch (Exception ex) {
                callback.onResponse(null, ex);
                return;
            }
            callback.onResponse(configMap, null);
        });
    }

    /**
     * Asks AdConfig's sdkRequestPath for one ad of the section. The response object is the ad and
     * its "sysInfo" object the sysInfo; a failure gives a null ad and sysInfo.
     */
    public void fetchAd(Section section, Map<String, String> params, AdCallback callback) {
        String url = AdConfig.getInstance().sdkRequestPath == null ? DEFAULT_SDK_REQUEST_PATH : AdConfig.getInstance().sdkRequestPath;
        Map<String, String> adParams = new HashMap<>();
        if (params != null) {
            adParams.putAll(params);
        }
        adParams.put("ntv_section", section.getName());
        executor.execute(() -> {
            JSONObject json;
            try {
                json = get(url, adParams);
            } catch (Exception ex) {
                callback.onResponse(null, null, ex);
                return;
            }
            callback.onResponse(new Ad(json), json.optJSONObject("sysInfo"), null);
        });
    }

    private JSONObject get(String url, Map<String, String> params) throws Exception {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl != null) {
            url = baseUrl + new URL(url).getFile();
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            query.append(query.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
        try {
            connection.setConnectTimeout(AdConfig.getInstance().getAdRequestConnectTimeout());
            connection.setReadTimeout(AdConfig.getInstance().getAdRequestReadTimeout());
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
