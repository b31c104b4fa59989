/*
 * Checks how DeviceDetector sorts a device into FIRE_TV or MOBILE from Build.MODEL and the system
 * feature list. The default Robolectric device counts as mobile, and model "AFTN" alone makes it
 * Fire TV. Model "AFTNX" stays mobile until the "amazon.hardware.fire_tv" feature is declared.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetectorTest {

    @Test
    public void detectsFireTvByModelOrFeatureElseMobile() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(DeviceDetector.DeviceType.MOBILE, DeviceDetector.detectDeviceType(context));

        ShadowBuild.setModel("AFTN");
        assertEquals(DeviceDetector.DeviceType.FIRE_TV, DeviceDetector.detectDeviceType(context));

        // This longer model shares the "AFTN" prefix yet is not matched, so the model check is not
        // a plain prefix test.
        ShadowBuild.setModel("AFTNX");
        assertEquals(DeviceDetector.DeviceType.MOBILE, DeviceDetector.detectDeviceType(context));
        shadowOf(context.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        assertEquals(DeviceDetector.DeviceType.FIRE_TV, DeviceDetector.detectDeviceType(context));
    }
}
