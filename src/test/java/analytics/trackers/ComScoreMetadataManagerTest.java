/*
 * Checks the comScore streaming calls AnalyticsManager makes, read back as log messages under the
 * tag "comscore.Streaming". The scenario is a video load followed by a preroll ad, then content
 * start, pause, resume and end. The config enables only the comscore feature and gives the client,
 * publisher and brand settings. The test checks both the metadata passed and the exact order of
 * calls.
 */
package analytics.trackers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.analytics.AnalyticsManager;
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
public class ComScoreMetadataManagerTest {

    private static List<String> calls() {
        List<String> calls = new ArrayList<>();
        // Each log message is one call, kept in the order it was made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("comscore.Streaming")) calls.add(item.msg);
        return calls;
    }

    @Test
    public void reportsContentAndAdMetadataWithPlayAndEnd() throws Exception {
        SdkConfig.init(new JSONObject("{features:{comscore:true},"
                + "settings:{c2:'123',c3:'C3',c4:'C4',brandname:'Brand'}}"));
        AnalyticsManager manager = new AnalyticsManager(RuntimeEnvironment.getApplication());

        Bundle load = new Bundle();
        // org.json's lenient parser accepts the unquoted keys and single-quoted values.
        load.putString("videoJson", "{video_type:'1',upload_id:'u1',program_name:'Show',"
                + "def_title:'Pilot',duration:42}");
        manager.onPlayerEvent(PlayerEvent.VIDEO_LOAD_SUCCESS, null, load);
        Bundle ad = new Bundle();
        ad.putString("type", "preroll");
        manager.onStreamEvent(StreamEvent.STREAMINFO_AD_STARTED, ad);
        manager.onStreamEvent(StreamEvent.STREAMINFO_CONTENT_STARTED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_PAUSED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_RESUMED, new Bundle());
        manager.onStreamEvent(StreamEvent.VIDEO_ENDED, new Bundle());

        List<String> calls = calls();
        // Ad metadata follows session creation directly: a preroll ad gives media type 211 and no
        // related content.
        assertEquals("setMetadata AdvertisementMetadata{mediaType=211, relatedContent=null}", calls.get(1));
        String content = calls.get(4);
        assertTrue(content, content.startsWith("setMetadata ContentMetadata{"));
        // A duration of 42 seconds is reported as length 42000. def_title fills both the episode
        // title and c8, and brandname becomes ns_st_pu.
        for (String value : new String[]{"uniqueId=u1", "length=42000", "programTitle=Show",
                "episodeTitle=Pilot", "c6=Show", "completeEpisode=true", "mediaType=112", "customLabels={c8=Pilot, ns_st_pu=Brand}"}) {
            assertTrue(value, content.contains(value));
        }
        // Content start ends the ad and sends content metadata before notifyPlay. A pause sends
        // notifyEnd, and a resume sends the content metadata again before notifyPlay.
        assertEquals(List.of("createPlaybackSession", calls.get(1), "notifyPlay",
                "notifyEnd", content, "notifyPlay",
                "notifyEnd",
                content, "notifyPlay",
                "notifyEnd"), calls);
    }
}
