/*
 * Holds the Nielsen OCR plugin section and, through addDeviceInfo, fills its device fields: a
 * fixed app id, a device group chosen by screen class, a platform code, the Android ID, and "NA"
 * placeholders for C9 and the advertising id when they are empty.
 */
package media.plugin.config;

import android.content.Context;
import android.provider.Settings;

import com.anvato.androidsdk.util.DeviceUtil;
import com.anvato.androidsdk.util.Logger;

import org.json.JSONObject;

import media.video.sdk.plugin.SdkConfig;
import media.video.sdk.plugin.PluginConfig;

public class NielsenOcrConfig extends PluginConfig {

    public NielsenOcrConfig() {
        super("plugins/nielsenocr/", SdkConfig.getDefaults(SdkConfig.NielsenOcrKey.class), SdkConfig.PluginType.nielsenocr, SdkConfig.NielsenOcrKey.class);
    }

    public void addDeviceInfo(Context context) {
        // A null context logs an error and changes nothing.
        if (context == null) {
            Logger.error(TAG, "Context became null");
            return;
        }
        // The app id is written here and again as the method's last step, so its final value is
        // the same whatever the steps in between do.
        setValue(SdkConfig.NielsenOcrKey.app_id.toString(), "NIELSEN_APP_ID");
        // DeviceUtil.isTablet picks the group: "TAB" for tablets, "PHN" otherwise.
        if (DeviceUtil.isTablet(context)) {
            setValue(SdkConfig.NielsenOcrKey.device_group.toString(), "TAB");
        } else {
            setValue(SdkConfig.NielsenOcrKey.device_group.toString(), "PHN");
        }

        // C9 and the advertising id keep any non-empty configured value; only null or empty
        // becomes "NA".
        if (getValue(SdkConfig.NielsenOcrKey.C9.toString()) == null || getValue(SdkConfig.NielsenOcrKey.C9.toString()).equalsIgnoreCase("")) {
            setValue(SdkConfig.NielsenOcrKey.C9.toString(), "NA");
        }

        setValue(SdkConfig.NielsenOcrKey.platform.toString(), "MBL");

        if (getValue(SdkConfig.NielsenOcrKey.did_google_adv_id.toString()) == null || getValue(SdkConfig.NielsenOcrKey.did_google_adv_id.toString()).equalsIgnoreCase("")) {
            setValue(SdkConfig.NielsenOcrKey.did_google_adv_id.toString(), "NA");
        }

        // The Android ID is written on every call, replacing any configured value.
        String did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        setValue(SdkConfig.NielsenOcrKey.did_android_id.toString(), did);
        // Overwrite any app id set in the meantime
        setValue(SdkConfig.NielsenOcrKey.app_id.toString(), "NIELSEN_APP_ID");
    }

    protected String lookup(String key, String value, JSONObject json) {
        throw new AbstractMethodError();
    }
}
