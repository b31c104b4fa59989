package video.analytics.cva;

import java.util.UUID;

/**
 * Makes the ids the client needs where none is given: player ids and the stored user id.
 */
public class IdProvider {

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
