/*
 * Static helpers that pass a tag and message straight to the Android log at debug, warning or
 * error level.
 */
package com.anvato.androidsdk.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
