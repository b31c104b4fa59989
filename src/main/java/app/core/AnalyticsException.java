package app.core;

/**
 * Thrown when analytics cannot be set up.
 */
public class AnalyticsException extends RuntimeException {

    public AnalyticsException(String message) {
        super(message);
    }
}
