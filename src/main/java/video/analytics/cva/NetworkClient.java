package video.analytics.cva;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain HTTP for the config request, the event pings and the metadata uploads. Requests run on
 * the calling thread.
 */
public class NetworkClient {

    /**
     * A GET of the url. Returns the response body, or null when the request fails.
     */
    public static String sendRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            return readBody(connection.getInputStream());
        } catch (IOException e) {
            Logger.error("CVANetworkClient", "Request failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The endpoint with the map as its URL-encoded query; entries without a value are left out.
     * Example: {e:id=playing, w:sec=30} gives "endpoint?e%3Aid=playing&w%3Asec=30" (in map order).
     * Returns null when the map cannot be encoded.
     */
    public static String buildRequestUrl(String endpoint, Map<String, String> data) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (entry.getValue() == null) continue;
                if (query.length() > 0) query.append("&");
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                query.append("=");
                query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("CVANetworkClient", "Can not encode " + data);
            return null;
        }
        return endpoint + "?" + query;
    }

    /**
     * A PUT of the JSON to the url.
     */
    public static void sendJson(String url, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            Logger.debug("CVANetworkClient", "PUT " + url + " " + connection.getResponseCode());
        } catch (IOException e) {
            Logger.error("CVANetworkClient", "PUT failed: " + url + " " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
