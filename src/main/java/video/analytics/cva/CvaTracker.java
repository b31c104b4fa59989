package video.analytics.cva;

import android.content.Context;

import video.analytics.cva.ContextHolder;
import video.analytics.cva.AnalyticsClient;
import video.analytics.cva.MapConverter;

import java.util.HashMap;

/**
 * Process-wide facade over AnalyticsClient. Metadata maps are converted to string maps before
 * being passed on.
 */
public class CvaTracker {
    private AnalyticsClient client;

    private static CvaTracker instance = null;

    private CvaTracker(String trackerId, String configUrl, String site) {
        client = new AnalyticsClient(trackerId, configUrl, site);
    }

    /**
     * Each call replaces the stored app context, but the ids only take effect on the first call.
     * Later calls return the existing instance unchanged.
     */
    public static CvaTracker init(Context context, String trackerId, String configUrl, String site) {
        ContextHolder.appContext = context;
        return getInstance(trackerId, configUrl, site);
    }

    /**
     * The first caller's trackerId, configUrl and site fix the client for the life of the process.
     */
    public static CvaTracker getInstance(String trackerId, String configUrl, String site) {
        if (instance == null) {
            instance = new CvaTracker(trackerId, configUrl, site);
        }
        return instance;
    }

    /**
     * A fixed string, written to the manager's startup log.
     */
    public String getVersion() {
        return "v1.a.0.3";
    }

    /**
     * Both values are whole seconds, and duration 0 is used for live streams.
     */
    public void trackPlayhead(long seconds, long duration) {
        client.trackPlayhead(seconds, duration);
    }

    public void trackBitrate(String bitrate) {
        client.trackBitrate(bitrate);
    }

    public void setLocation(String latitute, String longitude){
        client.setLocation(latitute, longitude);
    }

    public void sendVideoInfo(HashMap<String, Object> metadata) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(metadata);
        client.sendVideoInfo(resultMap);
    }

    public void initSdk() {
        client.initSdk();
    }

    public void sendContentMetadata(HashMap<String, Object> metadata) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(metadata);
        client.sendContentMetadata(resultMap);
    }

    public void trackLoadStart() {
        client.trackLoadStart();
    }

    public void trackPlaybackStart() {
        client.trackPlaybackStart();
    }

    public void sendAdMetadata(HashMap<String, Object> metadata) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(metadata);
        client.sendAdMetadata(resultMap);
    }

    public void sendEventMetadata(HashMap<String, Object> eventData) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(eventData);
        client.sendEventMetadata(resultMap);
    }

    public void trackLoadFailure() {
        client.trackLoadFailure();
    }

    public void trackBuffering() {
        client.trackBuffering();
    }

    public void trackPlaylistComplete() {
        client.trackPlaylistComplete();
    }

    public void trackAd25Percent() {
        client.trackAd25Percent();
    }

    public void trackAd50Percent() {
        client.trackAd50Percent();
    }

    public void trackAd75Percent() {
        client.trackAd75Percent();
    }

    public void trackAdComplete() {
        client.trackAdComplete();
    }

    public void trackPause() {
        client.trackPause();
    }

    public void trackVideoEnded() {
        client.trackVideoEnded();
    }

    public void trackResume() {

        client.trackResume();
    }

    public void trackSeekStart() {
        client.trackSeekStart();
    }

    public void endSession(){
        client.endSession();
    }

}
