package ad.config;

/**
 * Notified when the remote configuration has been loaded.
 */

public interface ConfigListener {

    /**
     * Runs on the config callback's thread, after privacy settings are applied.
     */
    void onConfigLoaded();
}
