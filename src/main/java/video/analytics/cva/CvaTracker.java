/*
 * Wraps one process-wide AnalyticsClient behind named tracking calls, each forwarding to a single
 * client method. Metadata maps arrive with Object values and are turned into string maps by
 * MapConverter.toStringMap before sending. init records the Context in ContextHolder and then
 * returns the shared instance, creating it on the first call.
 */
package video.analytics.cva;

import android.content.Context;

import java.util.HashMap;

public class CvaTracker {
    private AnalyticsClient client;

    private static CvaTracker instance = null;

    private CvaTracker(String trackerId, String configUrl, String playerId) {
        client = new AnalyticsClient(trackerId, configUrl, playerId);
    }

    public static CvaTracker init(Context context, String trackerId, String configUrl, String playerId) {
        // The context is replaced on every init, even when an earlier call already fixed the
        // instance and its ids.
        ContextHolder.appContext = context;
        return getInstance(trackerId, configUrl, playerId);
    }

    /**
     * The first caller's trackerId, configUrl and playerId fix the client for the life of the process.
     */
    public static CvaTracker getInstance(String trackerId, String configUrl, String playerId) {
        if (instance == null) {
            instance = new CvaTracker(trackerId, configUrl, playerId);
        }
        return instance;
    }

    public String getVersion() {
        // Fixed version string that CvaManager logs at startup.
        return "v1.a.0.3";
    }

    public void trackPlayhead(long seconds, long duration) {
        client.tick(seconds, duration);
    }

    public void trackBitrate(String bitrate) {
        client.setBitrate(bitrate);
    }

    public void setLocation(String latitude, String longitude){
        client.setLocation(latitude, longitude);
    }

    public void sendVideoInfo(HashMap<String, Object> metadata) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(metadata);
        client.sendContentStart(resultMap);
    }

    public void initSdk() {
        client.sendPlayerLoaded();
    }

    public void sendContentMetadata(HashMap<String, Object> metadata) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(metadata);
        client.sendContentMetadata(resultMap);
    }

    public void trackLoadStart() {
        client.markStart();
    }

    public void trackPlaybackStart() {
        client.sendVideoStart();
    }

    public void sendAdMetadata(HashMap<String, Object> metadata) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(metadata);
        client.sendAdStart(resultMap);
    }

    public void sendEventMetadata(HashMap<String, Object> eventData) {
        HashMap<String, String> resultMap = MapConverter.toStringMap(eventData);
        client.sendProgramChanged(resultMap);
    }

    public void trackLoadFailure() {
        client.sendPlayFail();
    }

    public void trackBuffering() {
        client.sendRebuffer();
    }

    /**
     * This and trackVideoEnded make the same video complete call; CvaManager decides which one
     * runs for a session.
     */
    public void trackPlaylistComplete() {
        client.sendVideoComplete();
    }

    public void trackAd25Percent() {
        client.sendAdFirstQuarter();
    }

    public void trackAd50Percent() {
        client.sendAdSecondQuarter();
    }

    public void trackAd75Percent() {
        client.sendAdThirdQuarter();
    }

    public void trackAdComplete() {
        client.sendAdComplete();
    }

    public void trackPause() {
        client.sendInteractionPause();
    }

    public void trackVideoEnded() {
        client.sendVideoComplete();
    }

    public void trackResume() {

        client.sendInteractionPlay();
    }

    public void trackSeekStart() {
        client.sendInteractionSeek();
    }

    /**
     * Only the client is reset; the tracker instance and its ids stay.
     */
    public void endSession(){
        client.reset();
    }

}
