/*
 * Defines the event constants that listeners receive through EventListener, and a helper that
 * classifies the running device as a Fire TV or a mobile device from the build model and a system
 * feature. AnalyticsManager implements EventListener and forwards every event it receives to each
 * of its trackers.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class DeviceDetector {

    /**
     * The constants carry no data of their own; any payload travels in the Bundle passed alongside
     * the event.
     */
    public enum PlayerEvent {
        EVENT_MEDIA_PLAYER_TS,
        EVENT_INCOMING_CC_TEXT,
        EVENT_NEW_BROADCAST_AD,
        EVENT_NEW_METADATA,
        EVENT_NEW_METADATA_608,
        EVENT_NEW_METADATA_TTML,
        EVENT_NEW_TIMED_METADATA,
        EVENT_PING_REQUEST,
        EVENT_AD_POD_END,
        EVENT_SMART_XML,
        EVENT_STREAM_BEACON,
        EVENT_UPDATE_BID,
        EVENT_SEEK_STARTED,
        REQUEST_CC_CLEAR_FROM_TEXTBOX,
        REQUEST_CC_PRINT_TO_TEXTBOX,
        SHOW_BLACK_SCREEN,
        EVENT_SLATE_START,
        EVENT_SLATE_END,
        EVENT_USER_DATA,
        EVENT_CHROMECAST_USER_DATA,
        EVENT_AD_FREE_POD,
        EVENT_NEW_EVENT,
        EVENT_INCOMING_VAST_AD,
        EVENT_VAST_CLICKED,
        EVENT_VAST_ICON_DISPLAYED,
        EVENT_VAST_ICON_CLICKED,
        REQUEST_GO_LIVE,
        REQUEST_RESTART_VIDEO_SESSION,
        REQUEST_VIDEO_FAILOVER,
        REQUEST_SEEK,
        SET_BITRATE,
        SHOW_CLICKTHROUGH_DIALOG,
        EVENT_DIALOG_DISMISSED,
        UPDATE_PLAY_PAUSE_ICON,
        REQUEST_TOGGLE_PP,

        EVENT_AD_25_PERCENT,
        EVENT_AD_50_PERCENT,
        EVENT_AD_75_PERCENT,
        EVENT_AD_COMPLETE,
        HANDLE_ADOBE_COMMAND,
        HANDLE_CONFIG_COMMAND,
        EVENT_STREAM_CHANGED,
        EVENT_ANVATO_STREAM_METADATA_CHANGED,
        LOAD_REQUESTED,
        EVENT_STREAM_TIME,
        EVENT_CC_LOADED,
        EVENT_CC_AVAILABLE,

        // Chromecast events
        CHROMECAST_CAPTION_STATUS,
        CHROMECAST_METADATA_LOADED,
        CHROMECAST_PLAYING_START,
        CHROMECAST_VIDEO_STARTED,
        CHROMECAST_USER_PAUSE,
        CHROMECAST_USER_RESUME,
        CHROMECAST_VIDEO_COMPLETED,
        CHROMECAST_AD_BREAKS,
        CHROMECAST_AD_BREAK_STARTED,
        CHROMECAST_AD_STARTED,
        CHROMECAST_AD_COMPLETED,
        CHROMECAST_AD_BREAK_COMPLETED,
        CHROMECAST_SEEK_STARTED,
        CHROMECAST_SEEK_ENDED,
        CHROMECAST_RECEIVER_ERROR,

        EVENT_CC_CHANGE_BY_USER,
    }

    /**
     * Callers get back the listener's boolean; AnalyticsManager's implementation passes the event
     * and bundle to every tracker in list order and always returns false.
     */
    public interface EventListener {
        /**
         * @param event the specific {@link PlayerEvent}
         * @param data any associated data that comes with the event
         */
        boolean onEvent(PlayerEvent event, Bundle data);
    }

    public enum DeviceType {
        FIRE_TV("fire_tv"),
        MOBILE("mobile");

        DeviceType(String value) {
        }
    }

    /**
     * String.matches must match the whole model string, so a model of "AFTN" yields FIRE_TV but
     * "AFTNX" does not; because || short-circuits, the package manager is queried only when the
     * model fails to match, and any other device falls back to MOBILE.
     */
    public static DeviceType detectDeviceType(Context context) {
        if (Build.MODEL.matches("AFTN") || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            return DeviceType.FIRE_TV;
        }
        return DeviceType.MOBILE;
    }

}
