package ad.config;

import android.os.Handler;
import android.os.Looper;

/**
 * Lowers the in-flight count on the calling thread, then reports onAdFailed on the main looper.
 */
class FailureRunnable implements Runnable {

    final AdFetcher adFetcher;
    final AdLoadListener listener;
    final Section section;
    final Integer slotIndex;

    FailureRunnable(AdFetcher adFetcher, AdLoadListener listener, Section section, Integer slotIndex) {
        this.adFetcher = adFetcher;
        this.listener = listener;
        this.section = section;
        this.slotIndex = slotIndex;
    }

    @Override
    public void run() {
        adFetcher.decrementInFlight();
        new Handler(Looper.getMainLooper()).post(new FailureNotifyRunnable(this));
    }
}
