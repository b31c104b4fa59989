/*
 * Declares what a plugin settings object must provide: setup from a context and player variables,
 * ready, enabled, active, authorized and debug state, keyed or typed value setters, and access to
 * its config key, player and config JSON. Every method is abstract, so all behavior, including
 * what a true or false return means, lives in subclasses.
 */
package media.plugin.base;

import android.content.Context;

import com.anvato.androidsdk.player.VideoPlayer;
import com.anvato.androidsdk.player.PlayerVariables;

import media.video.sdk.plugin.SdkConfig.ConfigKey;
import media.video.sdk.plugin.SdkConfig.ConfigValue;

import org.json.JSONObject;

/**
 * Abstract class used to instantiate a settings class for SDK plugins.
 */
public abstract class PluginSettings {

    public abstract boolean initialize(Context context, final PlayerVariables playerVariables);

    public abstract boolean isReady();

    public abstract boolean isEnabled();

    public abstract boolean isActive();

    public abstract boolean isAuthorized();

    public abstract boolean isDebug();

    public abstract ConfigKey getConfig();

    public abstract boolean setValue(String key, ConfigKey config, ConfigValue data);

    public abstract boolean setValueWithFlags(String key, ConfigKey config, ConfigValue data, boolean isClone, String parentId);

    public abstract boolean setIntValue(int value);

    public abstract boolean setStringValue(String value);

    public abstract boolean setFloatValue(float value);

    public abstract VideoPlayer getPlayer();

    public abstract JSONObject getConfigJson();
}
