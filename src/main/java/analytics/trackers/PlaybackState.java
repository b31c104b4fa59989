package analytics.trackers;

/**
 * State of the player and its content.
 */
enum PlaybackState {
    /**
     * Player is stopped.
     */
    PLAYBACK_STATE_STOP,

    /**
     * Player is buffering the content.
     */
    PLAYBACK_STATE_BUFFERING,
    /**
     * Player is playing the content.
     */
    PLAYBACK_STATE_PLAYING,

    /**
     * Player is paused.
     */
    PLAYBACK_STATE_PAUSED,

    /**
     * An ad break is in progress.
     */
    PLAYBACK_STATE_AD_IN_PROGRESS,
}
