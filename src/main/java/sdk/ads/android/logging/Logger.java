package sdk.ads.android.logging;

import android.util.Log;

/**
 * A named logger over android.util.Log; the name is the log tag.
 */
public class Logger {

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void info(String message) {
        Log.i(name, message);
    }

    public void warn(String message) {
        Log.w(name, message);
    }

    public void error(String message, Throwable throwable) {
        Log.e(name, message, throwable);
    }
}
