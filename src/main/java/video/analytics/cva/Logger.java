package video.analytics.cva;

import android.util.Log;

/**
 * Process-wide log filter over android.util.Log. A message is written when its level is at or
 * above {@link #level}; off lets nothing through.
 */
public class Logger {

    public enum LogLevel {
        verbose,
        debug,
        info,
        warn,
        error,
        fatal,
        off
    }

    // Set by AnalyticsConfig.setLogLevel.
    public static LogLevel level = LogLevel.warn;

    private static boolean allows(LogLevel messageLevel) {
        return messageLevel.ordinal() >= level.ordinal();
    }

    public static void fatal(String tag, String message) {
        if (allows(LogLevel.fatal)) Log.e(tag, message);
    }

    public static void error(String tag, String message) {
        if (allows(LogLevel.error)) Log.e(tag, message);
    }

    public static void warn(String tag, String message) {
        if (allows(LogLevel.warn)) Log.w(tag, message);
    }

    public static void info(String tag, String message) {
        if (allows(LogLevel.info)) Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        if (allows(LogLevel.debug)) Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        if (allows(LogLevel.verbose)) Log.v(tag, message);
    }
}
