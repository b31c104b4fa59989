package app.analytics.trackers;

/**
 * The heartbeat tracker added when options.heartbeatV2 is off.
 */
public class LegacyHeartbeatTracker extends HeartbeatTracker {
}
