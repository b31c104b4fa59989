/*
 * Translates player, device and stream callbacks into comScore streaming analytics calls. The
 * constructor registers the publisher and starts the library. A video load or a new program
 * rebuilds the label map from extra config JSON, video JSON or live event JSON, then overlays
 * user-supplied labels. Stream events drive a small state machine over contentPlaying and
 * adInProgress through fireStreamingTag, which opens the playback session on first use and maps
 * each tag to an ad start, a content start or an end notification. Content start turns the labels
 * into ContentMetadata, which later ad starts reference as related content.
 */
package analytics.trackers;

import android.content.Context;
import android.os.Bundle;

import com.anvato.androidsdk.util.Logger;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.StreamingAnalytics;

import app.analytics.DeviceDetector;
import app.analytics.settings.RemoteSettings;
import app.media.player.core.PlayerEvent;
import media.video.sdk.plugin.SdkConfig;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ComScoreMetadataManager extends BaseMetadataListener {
    /**
     * Internal tags passed to fireStreamingTag; they differ from the player's own StreamEvent
     * type, which the stream handler below names by its full package path.
     */
    private enum StreamEvent {
        PREROLL_START,
        MIDROLL_START,
        POSTROLL_START,
        AD_STOP,
        CONTENT_START,
        CONTENT_STOP
    }

    /**
     * Any label outside this set, such as ns_st_pu, c8 or a user-supplied key, is forwarded
     * through customLabels in fireContentStart.
     */
    private static final ImmutableSet<String> customLabelKeys;

    static {
        // Label keys that are handled through ContentMetadata fields.
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        builder.add(new String[]{
                "ns_st_ci",
                "ns_st_cl",
                "c3",
                "c4",
                "c6",
                "ns_st_st",
                "ns_st_pr",
                "ns_st_ep"
        });
        customLabelKeys = builder.build();
    }

    /**
     * Last ContentMetadata built by fireContentStart; ad starts attach it as related content, so
     * it is null until the first content start.
     */
    private ContentMetadata contentMetadata = null;
    private StreamingAnalytics streamingAnalytics;
    /**
     * Working label set for the current video or program; it is cleared and refilled on each load,
     * on each program change and on the relabelling playhead.
     */
    private HashMap<String, String> labels;
    /**
     * Set by content starts, resumes and program changes, and cleared by pauses, ends and errors;
     * broadcast ads and playback errors check it before stopping content.
     */
    private boolean contentPlaying;
    /**
     * Set when an ad starts or a broadcast ad is signalled; a content-started event clears it
     * after ending the ad, and pause or resume skip content events while it holds.
     */
    private boolean adInProgress;
    private boolean isVideoOnDemand; //Set when the video is loaded.
    private boolean isFullEpisode; //Set when video_type is "1".
    /**
     * Guards createPlaybackSession so the session is created once for this manager; nothing in
     * this class resets it.
     */
    private boolean playbackSessionCreated;

    /**
     * Live-only flag: when set, the first playhead past the threshold after a stream change clears
     * the labels and restarts content under the channel id.
     */
    private boolean awaitingFirstPlayhead = false;

    /**
     * Time of the last stream change, used to delay the content start until the playhead threshold passes.
     */
    private long lastStreamChangeTime;

    /**
     * Macro expander used for extra-config labels, ns_st_cl refreshes and the channel-id macro.
     */
    private final RemoteSettings macroManager = RemoteSettings.getInstance();

    /**
     * The comscore sub-object of the last user-data event; its keys override built labels in
     * addUserData.
     */
    private JSONObject userComscoreData;


    public ComScoreMetadataManager(Context context) {
        // Falls back to SampleAndroidApp when the config value is null, empty or the literal
        // [appname] in any letter case.
        String appName = SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.appname.toString());
        if (appName == null || appName.isEmpty() || appName.equalsIgnoreCase("[appname]"))
            appName = "SampleAndroidApp";

        final PublisherConfiguration partnerConfig =
                new PublisherConfiguration.Builder()
                        .publisherId(SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.c2.toString()))
                        .build();

        // The publisher client and application name are configured before Analytics.start is
        // called below.
        Analytics.getConfiguration().addClient(partnerConfig);
        Analytics.getConfiguration().setApplicationName(appName);
        Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(20500);

        Analytics.start(context);

        streamingAnalytics = new StreamingAnalytics();

        // Implementation and project ids are applied only when present in config; otherwise they
        // are left unset here.
        if (SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.implementation_id.toString()) != null) {
            streamingAnalytics.setImplementationId(SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.implementation_id.toString()));
        }

        if (SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.project_id.toString()) != null) {
            streamingAnalytics.setProjectId(SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.project_id.toString()));
        }

        labels = new HashMap<>();
        contentPlaying = false;
        Logger.debug("ComScoreManager", "ComScore Analytics Manager is initialized.");
    }


    /**
     * Sets ad metadata and fires `play` event for StreamingAnalytics.
     */
    private void fireAdStart(int mediaType) {
        // relatedContentMetadata is whatever fireContentStart last built, which may be null or
        // left over from an earlier program.
        Logger.debug("ComScoreManager", "Firing ad start event: " + labels);
        AdvertisementMetadata amd =
                new AdvertisementMetadata.Builder()
                        .mediaType(mediaType)
                        .relatedContentMetadata(contentMetadata)
                        .build();
        streamingAnalytics.setMetadata(amd);
        streamingAnalytics.notifyPlay();
        adInProgress = true;
    }


    /**
     * Fires comscore player events.
     *
     * @param tag streaming event to fire.
     */
    private void fireStreamingTag(StreamEvent tag) {
        Logger.debug("ComScoreManager", "ComScore streaming tag event: " + tag.toString() + " fired.");
        // The first tag of any kind opens the playback session, so a stop arriving before any
        // start still creates one.
        if (!playbackSessionCreated) {
            //create playback session.
            streamingAnalytics.createPlaybackSession();
            playbackSessionCreated = true;
        }

        // comScore advertisement media types
        int mediaType;
        // Ad media type by tag: preroll 211, postroll 213, and midroll 212 for VOD or 221 for
        // live; stop and content-start tags return early through their own helpers, so only ad
        // tags reach fireAdStart.
        if (tag == StreamEvent.PREROLL_START) {
            mediaType = 211;
        } else if (tag == StreamEvent.MIDROLL_START) {
            if (isVideoOnDemand) {
                mediaType = 212;
            } else {
                mediaType = 221;
            }
        } else if (tag == StreamEvent.POSTROLL_START) {
            mediaType = 213;
        } else if ((tag == StreamEvent.AD_STOP) || (tag == StreamEvent.CONTENT_STOP)) {
            fireVideoStop();
            return;
        } else if (tag == StreamEvent.CONTENT_START) {
            fireContentStart();
            return;
        } else {
            return;
        }

        fireAdStart(mediaType);
    }

    /**
     * Live program change: labels come from extra config when present, otherwise from the event
     * JSON, then user overrides; while an ad runs, the ad start is re-sent instead of a content
     * start, yet contentPlaying is still set.
     */
    private void onNewProgram(String data) {
        labels.clear();
        if (SdkConfig.getInstance().settings.extraJson != null) {
            addChannelLabels();
        } else {
            buildLiveMetadata(data);
        }
        addUserData();
        fireStreamingTag(adInProgress ? StreamEvent.MIDROLL_START : StreamEvent.CONTENT_START);
        contentPlaying = true;
        // Cleared since the labels were just rebuilt; the next playhead past the threshold then
        // only rearms the flag.
        awaitingFirstPlayhead = false;
    }

    /**
     * Resets per-video state; labels are built here only for VOD, while live labels come with
     * program metadata.
     */
    private void onVideoLoaded(JSONObject root) {
        labels.clear();
        contentPlaying = false;
        adInProgress = false;
        String videoTypeLabel = root.optString("video_type");
        // Any video_type other than 2, including a missing one that optString returns as empty,
        // counts as VOD; only 1 marks a full episode.
        isVideoOnDemand = !videoTypeLabel.equalsIgnoreCase("2");
        isFullEpisode = videoTypeLabel.equalsIgnoreCase("1");
        if (isVideoOnDemand) {
            if (SdkConfig.getInstance().settings.extraJson != null) {
                addChannelLabels();
            } else {
                buildVodMetadata(root);
            }
            addUserData();
        }
    }

    /**
     * A parse failure or a missing event object sets ns_st_ci to *null; the brand name fills both
     * ns_st_pu and ns_st_st.
     */
    private void buildLiveMetadata(String data) {
        String presetID;
        try {
            JSONObject root = new JSONObject(data);
            JSONObject event = root.optJSONObject("event");
            presetID = (event != null) ? event.optString("upload_id", "*null") : "*null";
        } catch (JSONException | NullPointerException e) {
            presetID = "*null";
            Logger.error("ComScoreManager", "Can't get metadata for Live");
            e.printStackTrace();
        }
        labels.put("ns_st_ci",
                presetID
        );

        labels.put("ns_st_pu",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.brandname.toString())
        );
        labels.put("ns_st_st",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.brandname.toString())
        );
        labels.put("c3",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.c3.toString())
        );
        labels.put("c4",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.c4.toString())
        );
    }

    private void buildVodMetadata(JSONObject root) {
        // A missing program_name or upload_id leaves an empty string here, not *null.
        String presetID = "";
        String programName = "";
        try {
            if (root.has("program_name")) {
                programName = root.getString("program_name");
            }
            if (root.has("upload_id")) {
                presetID = root.getString("upload_id");
            }
        } catch (JSONException e) {
            Logger.error("ComScoreManager", "Can't get metadata for VOD");
            e.printStackTrace();
        }
        labels.put("ns_st_ci",
                presetID
        );
        // Duration times 1000 as text: 42 becomes "42000", and a missing duration becomes "-1000",
        // which fireContentStart later parses as the length.
        labels.put("ns_st_cl",
                root.optInt("duration", -1) * 1000 + ""
        );
        labels.put("c3",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.c3.toString())
        );
        labels.put("c4",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.c4.toString())
        );
        labels.put("c6",
                programName
        );

        // def_title feeds both c8 and ns_st_ep; c8 is outside customLabelKeys, so it goes out as a
        // custom label.
        labels.put("c8",
                root.optString("def_title", "*null"));

        labels.put("ns_st_st",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.brandname.toString())
        );
        labels.put("ns_st_pu",
                SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.brandname.toString())
        );
        labels.put("ns_st_pr",
                programName
        );
        labels.put("ns_st_ep",
                root.optString("def_title", "*null")
        );
    }

    /**
     * Matching ignores case; null or an unknown type defaults to a midroll start.
     */
    private StreamEvent parseAdType(String adType) {
        if (adType != null) {
            if (adType.equalsIgnoreCase("midroll"))
                return StreamEvent.MIDROLL_START;
            if (adType.equalsIgnoreCase("postroll"))
                return StreamEvent.POSTROLL_START;
            if (adType.equalsIgnoreCase("preroll"))
                return StreamEvent.PREROLL_START;
        }
        return StreamEvent.MIDROLL_START;
    }

    /**
     * Extra config values pass through macro expansion and overwrite any existing label with the
     * same key.
     */
    private void addChannelLabels() {
        labels.putAll(macroManager.expandMap(SdkConfig.getInstance().settings.extraJson));
    }

    /**
     * Runs after the labels are built, so user values win; optString stores non-string values as
     * their text.
     */
    private void addUserData() {
        //Override labels with user data.
        if (userComscoreData != null) {
            Iterator<String> keys = userComscoreData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                labels.put(key, userComscoreData.optString(key));
            }
        }

    }


    /**
     * Fire video stop event.
     */
    private void fireVideoStop() {
        // AD_STOP and CONTENT_STOP share this single end notification.
        Logger.debug("ComScoreManager", "Firing video stop event");
        streamingAnalytics.notifyEnd();
    }

    /**
     * Fire content start event with the current labels.
     */
    private void fireContentStart() {
        // A label missing from the map becomes *null; stationTitle is first given the brand name
        // and then called again with ns_st_st.
        ContentMetadata.Builder builder = new ContentMetadata.Builder()
                .uniqueId(
                        labels.containsKey("ns_st_ci") ?
                                labels.get("ns_st_ci") :
                                "*null"
                )
                .publisherName(
                        SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.brandname.toString())
                ).stationTitle(
                        SdkConfig.getInstance().settings.get(SdkConfig.ConfigKey.brandname.toString())
                ).dictionaryClassificationC3(
                        labels.containsKey("c3") ?
                                labels.get("c3") : "*null"
                ).dictionaryClassificationC4(
                        labels.containsKey("c4") ?
                                labels.get("c4") :
                                "*null"
                ).dictionaryClassificationC6(
                        labels.containsKey("c6") ?
                                labels.get("c6") :
                                "*null"
                ).stationTitle(
                        labels.containsKey("ns_st_st") ?
                                labels.get("ns_st_st") :
                                "*null"
                );

        // Program title, episode title, the complete-episode flag and length are sent only for
        // VOD.
        if (isVideoOnDemand) {
            builder = builder.programTitle(
                    labels.containsKey("ns_st_pr") ?
                            labels.get("ns_st_pr") :
                            "*null"
            ).episodeTitle(
                    labels.containsKey("ns_st_ep") ?
                            labels.get("ns_st_ep") :
                            "*null"
            ).classifyAsCompleteEpisode(
                    isFullEpisode
            );
            if (labels.containsKey("ns_st_cl")) {
                try {
                    // ns_st_cl is parsed as a double, then truncated: "95000" gives 95000 and
                    // "12.7" gives 12; an empty or non-numeric value is logged and no length is
                    // set.
                    builder = builder.length(
                            (long) Double.parseDouble(
                                    labels.get("ns_st_cl"))
                    );
                } catch (NumberFormatException e) {
                    String message = String.format(
                            "Error parsing `ns_st_cl` metadata. Value: \"%s\". Error: %s",
                            labels.get("ns_st_cl"),
                            e.getLocalizedMessage());
                    Logger.error("ComScoreManager", message);
                }
            }
        }

        // Content media type: VOD full episode 112, other VOD 111, live 113.
        int mediaTypeConstant = isVideoOnDemand ? (isFullEpisode ? 112 :
                111) :
                113;

        builder.mediaType(mediaTypeConstant);

        //Extend core data with custom data
        Set<String> addKeys = Sets.difference(labels.keySet(), customLabelKeys);
        HashMap<String, String> additionLabels = new HashMap<>();
        for (String key : addKeys) {
            additionLabels.put(key, labels.get(key));
        }
        if (additionLabels.size() > 0) {
            builder.customLabels(additionLabels);
        }

        contentMetadata = builder.build();
        streamingAnalytics.setMetadata(contentMetadata);
        streamingAnalytics.notifyPlay();
        contentPlaying = true;
    }

    /**
     * Only video load and program metadata are handled, and both paths return false; a load
     * without videoJson returns early, and malformed JSON is printed and ignored.
     */
    @Override
    public boolean onPlayerEvent(PlayerEvent e, String data, Bundle bundle) {
        if (e == PlayerEvent.VIDEO_LOAD_SUCCESS) {
            try {
                if (null == bundle.getString("videoJson")) {
                    return false;
                }
                JSONObject root = new JSONObject(bundle.getString("videoJson"));
                onVideoLoaded(root);
            } catch (JSONException err) {
                err.printStackTrace();
            }

        } else if (e == PlayerEvent.NEW_PROGRAM_METADATA) {
            onNewProgram(bundle.getString("metaDataString"));
        }

        return false;
    }


    /**
     * Handles broadcast ads, user data and stream changes.
     *
     * @param e     event.
     * @param extra extra data.
     * @return result of the base listener, or false for a broadcast ad in VOD.
     */
    @Override
    public boolean onEvent(DeviceDetector.PlayerEvent e, Bundle extra) {
        // On live, a broadcast ad stops running content and starts a midroll; on VOD it is ignored
        // and returns without calling the base class.
        if (e == DeviceDetector.PlayerEvent.EVENT_NEW_BROADCAST_AD) {

            if (isVideoOnDemand) {
                return false;
            }
            if (contentPlaying) {
                fireStreamingTag(StreamEvent.CONTENT_STOP);
                fireStreamingTag(StreamEvent.MIDROLL_START);
            }
            // Set even when no content was playing, so the next content-started event ends the ad
            // first.
            adInProgress = true;
        } else if (e == DeviceDetector.PlayerEvent.EVENT_USER_DATA) {
            String data = extra.getString("userData");
            if (data != null) {
                try {
                    // Keeps only the comscore sub-object, or null when it is absent; a parse
                    // failure leaves the previous user data in place.
                    userComscoreData = new JSONObject(data);
                    userComscoreData = userComscoreData.optJSONObject("comscore");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (e == DeviceDetector.PlayerEvent.EVENT_STREAM_CHANGED) {
            // This timestamp arms the playhead check in onStreamEvent; zero means no change is
            // pending.
            lastStreamChangeTime = System.currentTimeMillis();
        }
        return super.onEvent(e, extra);
    }

    /**
     * Maps stream events to comScore content and ad start/stop events.
     *
     * @param e     event
     * @param extra extra data
     * @return result of the base listener.
     */
    @Override
    public boolean onStreamEvent(app.media.player.core.StreamEvent e, Bundle extra) {

        // A start while content is already playing is ignored entirely; for live, a start arms
        // relabelling on the next qualifying playhead.
        if (e == app.media.player.core.StreamEvent.VIDEO_STARTED) {
            if (contentPlaying) {
                return super.onStreamEvent(e, extra);
            }
            if (!isVideoOnDemand) {
                awaitingFirstPlayhead = true;
            }
        }

        if (e == app.media.player.core.StreamEvent.STREAMINFO_CONTENT_STARTED) {
            //If an ad was playing, fire ad end.
            if (adInProgress) {
                adInProgress = false;
                fireStreamingTag(StreamEvent.AD_STOP);
                if (!isVideoOnDemand) {
                    fireStreamingTag(StreamEvent.CONTENT_START);
                }
            }
            if (isVideoOnDemand) {
                // For VOD, the length label is refreshed from extra config before each content
                // start; an absent key expands an empty string, which later fails to parse and is
                // only logged.
                if (SdkConfig.getInstance().settings.extraJson != null) {
                    String length = SdkConfig.getInstance().settings.extraJson.optString("ns_st_cl", "");
                    labels.put("ns_st_cl", macroManager.expand(length));
                }
                fireStreamingTag(StreamEvent.CONTENT_START);
            }

        } else if (e == app.media.player.core.StreamEvent.VIDEO_ENDED) {
            contentPlaying = false;
            // contentPlaying is cleared first; the tag then ends whichever of ad or content is
            // active.
            fireStreamingTag(adInProgress ? StreamEvent.AD_STOP : StreamEvent.CONTENT_STOP);
        } else if (e == app.media.player.core.StreamEvent.VIDEO_PLAYBACK_ERROR) {
            // Both branches send the same end notification; nothing is sent when content was not
            // marked as playing.
            if (adInProgress && contentPlaying) {
                fireStreamingTag(StreamEvent.AD_STOP);
            } else if (contentPlaying) {
                fireStreamingTag(StreamEvent.CONTENT_STOP);
            }
            contentPlaying = false;
        } else if (e == app.media.player.core.StreamEvent.VIDEO_PAUSED) {
            // During an ad, pause and resume only flip contentPlaying; outside ads they end
            // content, or rebuild it from the current labels and start it again.
            if (!adInProgress) {
                fireStreamingTag(StreamEvent.CONTENT_STOP);
            }
            contentPlaying = false;
        } else if (e == app.media.player.core.StreamEvent.VIDEO_RESUMED) {
            if (!adInProgress) {
                fireStreamingTag(StreamEvent.CONTENT_START);
            }
            contentPlaying = true;
        } else if (e == app.media.player.core.StreamEvent.STREAMINFO_AD_STARTED) {

            // Update VOD length metadata[ns_st_cl] from extra json during the ad.
            if (isVideoOnDemand) {
                if (SdkConfig.getInstance().settings.extraJson != null) {
                    String length = SdkConfig.getInstance().settings.extraJson.optString("ns_st_cl", "");
                    labels.put("ns_st_cl", macroManager.expand(length));
                }
            }

            // Ending the running ad first gives back-to-back ads separate start and end pairs;
            // without a type no ad start is sent, yet adInProgress is still set.
            if (adInProgress) {
                fireStreamingTag(StreamEvent.AD_STOP);
            }
            String adType = extra.getString("type");
            if (adType != null) {
                fireStreamingTag(parseAdType(adType));
            }
            adInProgress = true;
        } else if (e == app.media.player.core.StreamEvent.VIDEO_PLAYHEAD) {
            //Once the stream has changed, send new labels + content start.

            if (lastStreamChangeTime != 0) {
                // Runs once per stream change: with a change at 10000 ms and a 2000 ms threshold,
                // the first playhead after 12000 ms triggers it, and lastStreamChangeTime is then
                // reset to 0.
                if (System.currentTimeMillis() - lastStreamChangeTime > SdkConfig.getInstance().playhead.thresholdMs) {
                    if (awaitingFirstPlayhead) {
                        if (contentPlaying) {
                            fireStreamingTag(StreamEvent.CONTENT_STOP);
                        }
                        // Relabelling keeps only the expanded channel id plus user overrides;
                        // every other label from the previous program is dropped.
                        labels.clear();
                        labels.put("ns_st_ci", macroManager.expand("{{CHANNEL_ID}}"));
                        addUserData();
                        fireStreamingTag(StreamEvent.CONTENT_START);
                    }
                    // Rearms relabelling for the next stream change, even when this pass did
                    // nothing.
                    awaitingFirstPlayhead = true;
                    lastStreamChangeTime = 0;
                }
            }
        }

        return super.onStreamEvent(e, extra);
    }

}
