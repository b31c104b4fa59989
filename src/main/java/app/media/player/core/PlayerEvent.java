package app.media.player.core;

/**
 * Player events handed to {@link EventSink}s.
 */
public enum PlayerEvent {
    SDK_READY,
    VIDEO_LOAD_STARTED,
    VIDEO_LOAD_SUCCESS,
    VIDEO_LOAD_FAILURE,
    NEW_PROGRAM_METADATA
}
