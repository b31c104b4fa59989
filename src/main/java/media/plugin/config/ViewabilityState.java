/*
 * Plain mutable holder for viewability status flags, the visible ratio and the list of watched
 * views; it has no behavior of its own.
 */
package media.plugin.config;

import android.view.View;

import java.util.ArrayList;

public class ViewabilityState {
    public boolean isVisible;
    public double visibleRatio;
    public boolean isEnabled;
    public boolean isTracking;
    public boolean isMeasured;
    public boolean isPaused;
    public boolean isActive;

    public ArrayList<View> viewList;
    public boolean isFinished;

    /**
     * Starts not visible with ratio 0, yet enabled, tracking, measured and active, not paused or
     * finished, and with an empty view list.
     */
    public ViewabilityState () {
        isVisible = false;
        visibleRatio = 0;
        isEnabled = true;
        isTracking = true;
        isMeasured = true;
        isPaused = false;
        isActive = true;
        viewList = new ArrayList<View>();
        isFinished = false;
    }
}
