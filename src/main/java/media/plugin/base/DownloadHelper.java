/*
 * Holds process-wide download state in static fields: a lazily created notification helper, a
 * service class and a download manager that subclasses are expected to set, while start() is left
 * to each concrete helper.
 */
package media.plugin.base;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

public abstract class DownloadHelper {

    private static DownloadNotificationHelper notificationHelper;
    public static Class<?> serviceClass;
    protected static DownloadManager downloadManager;

    public abstract void start();

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Synchronized so concurrent first calls build only one helper; on later calls the context
     * argument is ignored and the same instance is returned.
     */
    public static synchronized DownloadNotificationHelper getNotificationHelper(Context context) {
        if (notificationHelper == null) {
            String CHANNEL_ID = "download_channel";
            notificationHelper = new DownloadNotificationHelper(context, CHANNEL_ID);
        }
        return notificationHelper;
    }
}
