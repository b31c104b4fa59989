/*
 * Checks the Google Analytics hits AnalyticsManager sends, read back from ShadowLog under
 * "gms.Tracker". The config maps custom dimension 5 to seconds viewed and dimension 7 to the
 * video's def_title. Custom metrics 9, 10 and 11 are mapped to the player-load, 10-second and 25%
 * checkpoints. Each test loads a video and then feeds stream or player events to check which hits
 * go out and in what order.
 */
package analytics.trackers;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import app.analytics.AnalyticsManager;
import app.media.player.core.PlayerEvent;
import app.media.player.core.StreamEvent;
import media.video.sdk.plugin.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsManagerTest {

    private AnalyticsManager manager;

    @Before
    public void setUp() throws Exception {
        SdkConfig.init(new JSONObject("{features:{googleanalytics:true},video:{playheadDelay:60000},"
                + "plugins:{googleanalytics:{tracker_id:'UA-1',mapping:{"
                + "customDimension:{videoSecondsViewed:5,context:{'7':'{{DEF_TITLE}}'}},"
                + "customMetric:{videoPlayerLoad:9,videoView10SecondsCheckPoint:10,videoView25CheckPoint:11}}}}}"));
        manager = new AnalyticsManager(RuntimeEnvironment.getApplication());
    }

    private void load(String videoJson) {
        Bundle bundle = new Bundle();
        bundle.putString("videoJson", videoJson);
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, bundle);
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gms.Tracker")) {
            // Keeps only the messages for sent hits and ignores the tracker's other log lines.
            if (item.msg.startsWith("send ")) hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void vodLoadSendsWithDimensionsAndCheckpointsFireOnce() {
        load("{def_title:'Movie'}");
        // With a duration of 120000, 9000 is below the 10-second checkpoint and 10000 reaches it.
        // 10400 adds no hit because that checkpoint already fired. 30000 is 25% of 120000 and
        // fires once, and the repeated 30000 does not fire it again.
        for (long ts : new long[]{9000, 10000, 10400, 30000, 30000}) {
            Bundle playhead = new Bundle();
            playhead.putLong("ts", ts);
            playhead.putLong("duration", 120000);
            manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead);
        }
        assertEquals(List.of(
                "send {&cd5=0, &cd7=Movie, &cm9=1.0, &ea=video: player load, &ec=video, &el=Movie, &tid=UA-1}",
                "send {&cd5=1, &cd7=Movie, &cm10=1.0, &ea=video: 10sec content viewed, &ec=video, &el=Movie, &tid=UA-1}",
                "send {&cd5=1, &cd7=Movie, &cm11=1.0, &ea=video: 25% viewed, &ec=video, &el=Movie, &tid=UA-1}"),
                hits());
    }

    @Test
    public void contentAfterAnAdThatBeganBeforePlaybackCountsSeconds() {
        load("{def_title:'Movie'}");
        // The ad starts before VIDEO_STARTED. The test expects the 10-second checkpoint to still
        // be the last hit once content plays.
        manager.onStreamEvent(StreamEvent.STREAMINFO_AD_STARTED, new Bundle());
        manager.onStreamEvent(StreamEvent.STREAMINFO_CONTENT_STARTED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_STARTED, new Bundle());
        for (long ts : new long[]{9000, 10000}) {
            Bundle playhead = new Bundle();
            playhead.putLong("ts", ts);
            manager.onStreamEvent(StreamEvent.VIDEO_PLAYHEAD, playhead);
        }
        List<String> hits = hits();
        assertEquals("send {&cd5=1, &cd7=Movie, &cm10=1.0, &ea=video: 10sec content viewed, &ec=video, &el=Movie, &tid=UA-1}",
                hits.get(hits.size() - 1));
    }

    @Test
    public void liveLoadWaitsForProgramMetadata() {
        load("{video_type:'2',def_title:'Channel'}");
        // A live video, with video_type '2', sends no load hit until program metadata arrives.
        assertEquals(0, hits().size());
        Bundle program = new Bundle();
        // The load hit then uses the program's title, News, for both dimension 7 and the event
        // label in place of the channel's title.
        program.putString("metaDataString", "{event:{def_title:'News'}}");
        manager.onPlayerEvent(PlayerEvent.NEW_PROGRAM_METADATA, null, program);
        assertEquals(List.of(
                "send {&cd5=0, &cd7=News, &cm9=1.0, &ea=video: player load, &ec=video, &el=News, &tid=UA-1}"),
                hits());
    }
}
