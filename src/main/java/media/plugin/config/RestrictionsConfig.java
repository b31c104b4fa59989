/*
 * Reads yes or no authorization flags from the "restrictions/authorizations/" config section,
 * keyed by AuthorizationKey.
 */
package media.plugin.config;

import com.anvato.androidsdk.util.Logger;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class RestrictionsConfig extends PluginConfig {

    public RestrictionsConfig() {
        super("restrictions/authorizations/", SdkConfig.getDefaults(SdkConfig.AuthorizationKey.class), SdkConfig.PluginType.auth, SdkConfig.AuthorizationKey.class);
    }

    /**
     * A flag is on only when its value equals "yes" in any letter case; a missing key defaults to
     * "no" and reads false. A NullPointerException during the lookup is logged and also yields
     * false.
     */
    public boolean isAuthorizationEnabled2(SdkConfig.AuthorizationKey key) {
        boolean b =  false;
        try {
            b =  getString("restrictions/authorizations/" + key, "no").equalsIgnoreCase("yes");
        } catch (NullPointerException ex) {
            Logger.error(TAG, "Configuration exception, isAuthorizationEnabled() failed " + key+ "\t" + ex.getMessage());
        }
        return b;
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
