/*
 * Holds the Open Pixel plugin section and, in addDeviceInfo, writes device details into it: the
 * Build.MODEL string, the SDK version from PingRequester, and "NA" placeholders for ximpid and
 * dv_app when they are null or empty.
 */
package media.plugin.config;

import android.os.Build;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PingRequester;
import media.video.sdk.plugin.PluginConfig;

public class OpenPixelConfig extends PluginConfig {

    public OpenPixelConfig() {
        super("plugins/openpixel/", SdkConfig.getDefaults(SdkConfig.OpenPixelKey.class), SdkConfig.PluginType.openpixel, SdkConfig.OpenPixelKey.class);
    }

    public void addDeviceInfo() {
        // Existing non-empty ximpid and dv_app values are kept, while the device type and SDK
        // version are overwritten on every call.
        if (getValue(SdkConfig.OpenPixelKey.ximpid.toString()) == null || getValue(SdkConfig.OpenPixelKey.ximpid.toString()).equalsIgnoreCase("")) {
            setValue(SdkConfig.OpenPixelKey.ximpid.toString(), "NA");
        }
        setValue(SdkConfig.OpenPixelKey.dv_type.toString(), Build.MODEL);
        setValue(SdkConfig.OpenPixelKey.dv_sdk.toString(), PingRequester.getSdkVersion());
        if (getValue(SdkConfig.OpenPixelKey.dv_app.toString()) == null || getValue(SdkConfig.OpenPixelKey.dv_app.toString()).equalsIgnoreCase("")) {
            setValue(SdkConfig.OpenPixelKey.dv_app.toString(), "NA");
        }
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
