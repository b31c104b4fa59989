/*
 * Declares one callback that receives a stream event with its bundle.
 */
package app.media.player.core;

import android.os.Bundle;

/**
 * Receives stream events.
 */
public interface EventSource {

    boolean onStreamEvent(StreamEvent e, Bundle bundle);
}
