/*
 * Returns a new Logger, tagged with the given name, on each call.
 */
package sdk.ads.android.logging;

public class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
