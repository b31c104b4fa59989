package com.anvato.androidsdk.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {

    /**
     * True when the screen layout is large or more.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
