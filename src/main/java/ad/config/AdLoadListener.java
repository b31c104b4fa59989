package ad.config;

/**
 * Implemented by the app; called on the main looper. slotIndex is null for section-level requests.
 */
public interface AdLoadListener {

    void onAdLoaded(String section, Ad ad, Integer slotIndex);

    void onAdFailed(String section, Integer slotIndex);
}
