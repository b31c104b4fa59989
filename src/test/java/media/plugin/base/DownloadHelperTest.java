/*
 * Checks that DownloadHelper hands out a single DownloadNotificationHelper. The first call, given
 * a context, yields it, and a later call returns the same instance even with a null context.
 */
package media.plugin.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void notificationHelperIsSharedAcrossCalls() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadNotificationHelper helper = DownloadHelper.getNotificationHelper(context);
        assertNotNull(helper);
        // A null context works here only because the helper already exists from the first call.
        assertSame(helper, DownloadHelper.getNotificationHelper(null));
    }
}
