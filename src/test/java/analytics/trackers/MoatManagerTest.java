/*
 * Drives AnalyticsManager through two ad breaks with the Moat feature enabled, then reads the
 * tracker calls back from Robolectric's log under the "moat.Tracker" tag. Video load, ad start,
 * playhead and quartile events go in through the manager. The test then idles the main looper so
 * any posted work runs, and compares the logged calls in order. Each read clears the log, so every
 * assertion sees only the calls made since the previous read.
 */
package analytics.trackers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.anvato.androidsdk.player.AnvatoSurfaceView;
import com.anvato.androidsdk.player.VideoPlayer;

import app.analytics.AnalyticsManager;
import app.analytics.DeviceDetector;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;
import media.video.sdk.plugin.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoatManagerTest {

    private AnalyticsManager manager;

    /**
     * Runs everything queued on the main looper first, then collects the messages for the
     * "moat.Tracker" tag and clears the log. Without the idle, calls posted to the main looper
     * would not be logged yet.
     */
    private List<String> idleAndRead() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("moat.Tracker")) calls.add(item.msg);
        ShadowLog.clear();
        return calls;
    }

    /**
     * Sends a stream event whose bundle holds one long under key. When key is null the bundle is
     * empty, as for the pause and end events.
     */
    private void stream(StreamEvent event, String key, long value) {
        Bundle bundle = new Bundle();
        if (key != null) bundle.putLong(key, value);
        manager.onStreamEvent(event, bundle);
    }

    /**
     * Starts a 15-second ad and then reports a playhead at 1000 ms. The expected offsets below are
     * measured from this playhead, for example 4750 - 1000 = 3750 for the first quartile.
     */
    private void adStart() {
        Bundle ad = new Bundle();
        ad.putInt("dur", 15);
        manager.onStreamEvent(StreamEvent.STREAMINFO_AD_STARTED, ad);
        stream(StreamEvent.VIDEO_PLAYHEAD, "ts", 1000);
    }

    @Test
    public void tracksAdOnMainLooperAndDispatchesItsEvents() throws Exception {
        // The adIds entry holds a macro filled from the loaded video's program_name, which becomes
        // level1=Show in the trackVideoAd call.
        SdkConfig.init(new JSONObject("{features:{moat:true},"
                + "plugins:{moat:{partnerCode:'p1',adIds:{level1:'{{PROGRAM_NAME}}'}}}}"));
        manager = new AnalyticsManager(RuntimeEnvironment.getApplication());
        AnvatoSurfaceView surface = new AnvatoSurfaceView(RuntimeEnvironment.getApplication());
        manager.attachPlayer(new VideoPlayer(surface));
        Bundle load = new Bundle();
        load.putString("videoJson", "{program_name:'Show'}");
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, load);

        adStart();
        // Nothing is logged before the looper idles, so tracking starts on the main looper rather
        // than on the calling thread.
        assertEquals(0, ShadowLog.getLogsForTag("moat.Tracker").size());
        // The ad duration of 15 is reported as 15000 together with the attached surface, and the
        // start event sits at offset 0.
        assertEquals(List.of("trackVideoAd {level1=Show} 15000 " + surface, "dispatchEvent AD_EVT_START@0"),
                idleAndRead());

        stream(StreamEvent.VIDEO_PLAYHEAD, "ts", 4750);
        manager.onEvent(DeviceDetector.PlayerEvent.EVENT_AD_25_PERCENT, new Bundle());
        stream(StreamEvent.VIDEO_PLAYHEAD, "ts", 8500);
        manager.onEvent(DeviceDetector.PlayerEvent.EVENT_AD_50_PERCENT, new Bundle());
        // The pause carries the last playhead offset, so it is reported at 7500, the same as the
        // midpoint.
        stream(StreamEvent.VIDEO_PAUSED, null, 0);
        stream(StreamEvent.VIDEO_PLAYHEAD, "ts", 12250);
        manager.onEvent(DeviceDetector.PlayerEvent.EVENT_AD_75_PERCENT, new Bundle());
        // The complete event is at 15850 - 1000 = 14850, and stopTracking follows it.
        stream(StreamEvent.VIDEO_PLAYHEAD, "ts", 15850);
        manager.onEvent(DeviceDetector.PlayerEvent.EVENT_AD_COMPLETE, new Bundle());
        assertEquals(List.of("dispatchEvent AD_EVT_FIRST_QUARTILE@3750", "dispatchEvent AD_EVT_MID_POINT@7500",
                "dispatchEvent AD_EVT_PAUSED@7500", "dispatchEvent AD_EVT_THIRD_QUARTILE@11250",
                "dispatchEvent AD_EVT_COMPLETE@14850", "stopTracking"), idleAndRead());

        // A second ad in the same manager: ending the video at playhead 6000 gives a stop at 6000
        // - 1000 = 5000.
        adStart();
        stream(StreamEvent.VIDEO_PLAYHEAD, "ts", 6000);
        stream(StreamEvent.VIDEO_ENDED, null, 0);
        List<String> calls = idleAndRead();
        // Indices 0 and 1 hold the second ad's trackVideoAd and start calls.
        assertEquals(List.of("dispatchEvent AD_EVT_STOPPED@5000", "stopTracking"), calls.subList(2, 4));
    }
}
