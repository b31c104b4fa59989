/*
 * Sends tracking pings as fire-and-forget GET requests, each on a new thread. Each ping logs the
 * status code or the I/O failure. The class also exposes a fixed SDK version string.
 */
package media.video.sdk.plugin;

import android.os.Bundle;

import com.anvato.androidsdk.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.analytics.DeviceDetector;

/**
 * Sends tracking pings.
 */
public class PingRequester {

    private static final String TAG = "PingRequester";
    private static final String SDK_VERSION = "0.1.0";

    /**
     * Requests the bundle's "url" with a GET on a new thread; the response is read and dropped.
     */
    public static void send(final DeviceDetector.PlayerEvent event, Bundle bundle) {
        // Read on the calling thread before the new thread starts, so later changes to the bundle
        // do not reach the ping.
        final String url = bundle.getString("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode is what actually sends the request and waits for the status
                    // line.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    Logger.debug(TAG, event + " ping " + url + " returned " + code);
                } catch (IOException e) {
                    Logger.error(TAG, event + " ping " + url + " failed: " + e.getMessage());
                }
            }
        }).start();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
