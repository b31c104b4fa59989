package video.analytics.cva;

/**
 * Counts where playback was: the positions added since the last update fall into ten equal parts
 * of the duration. Example: duration 100 and positions 5, 8 and 95 give "2,0,0,0,0,0,0,0,0,1".
 */
public class PlaybackStats {
    private static final int PARTS = 10;

    private long duration;
    private int[] pending = new int[PARTS];
    private int[] counts = new int[PARTS];
    private int positions;

    /**
     * Positions without a duration (live) are not counted.
     */
    public void addPosition(long position, long duration) {
        this.duration = duration;
        if (duration > 0) {
            // The last position equals the duration and belongs to the last part.
            int part = (int) Math.min(PARTS - 1, position * PARTS / duration);
            pending[part]++;
        }
    }

    /**
     * Makes the positions added since the last update the ones reported, and starts a new count.
     */
    public void update() {
        counts = pending;
        pending = new int[PARTS];
        positions = 0;
        for (int count : counts) {
            positions += count;
        }
    }

    public String getHotSpots() {
        if (duration <= 0) {
            return "";
        }
        StringBuilder hotSpots = new StringBuilder();
        for (int i = 0; i < PARTS; i++) {
            if (i > 0) hotSpots.append(",");
            hotSpots.append(counts[i]);
        }
        return hotSpots.toString();
    }

    public String getSummary() {
        return "PlaybackStats: " + positions + " positions over duration " + duration + "s, hot spots [" + getHotSpots() + "]";
    }
}
