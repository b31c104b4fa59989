/*
 * Holds the comScore VCE plugin section and, on request, fills four of its keys with device
 * details: the Android ID, a fixed implementation type, the platform name and the Build.DEVICE
 * string. addDeviceInfo runs separately after construction and needs a live Context.
 */
package media.plugin.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.anvato.androidsdk.util.Logger;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class ComscoreVceConfig extends PluginConfig {

    public ComscoreVceConfig() {
        super("plugins/comscorevce/", SdkConfig.getDefaults(SdkConfig.ComscoreVceKey.class), SdkConfig.PluginType.comscorevce, SdkConfig.ComscoreVceKey.class);
    }

    public void addDeviceInfo(Context context) {
        // A null context only logs an error and leaves every value unchanged.
        if (context == null) {
            Logger.error(TAG, "Context became null");
            return;
        }

        String did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each call overwrites these four keys, so any configured values for them are replaced.
        setValue(SdkConfig.ComscoreVceKey.did_x.toString(), did);
        setValue(SdkConfig.ComscoreVceKey.impl_type.toString(), "a");
        setValue(SdkConfig.ComscoreVceKey.platform.toString(), "android");
        setValue(SdkConfig.ComscoreVceKey.device.toString(), Build.DEVICE);
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }

}
