/*
 * Declares one callback that receives a player event with its string data and bundle.
 */
package app.media.player.core;

import android.os.Bundle;

/**
 * Receives player events.
 */
public interface EventSink {

    boolean onPlayerEvent(PlayerEvent e, String data, Bundle bundle);
}
