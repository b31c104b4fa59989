/*
 * Shares one application Context statically; CvaTracker.init sets it and DataPackager reads it.
 */
package video.analytics.cva;

import android.content.Context;

public class ContextHolder {
    public static Context appContext;
}
