package ad.config;

import android.os.Handler;
import android.os.Looper;

/**
 * Lowers the in-flight count of a pumpNext request on the calling thread, then reports onAdFailed
 * on the main looper.
 */
class FailureRunnable implements Runnable {

    final AdFetcher adFetcher;
    final AdLoadListener listener;
    final Section section;
    final Integer slotIndex;
    final boolean pumpNext;

    FailureRunnable(AdFetcher adFetcher, AdLoadListener listener, Section section, Integer slotIndex, boolean pumpNext) {
        this.adFetcher = adFetcher;
        this.listener = listener;
        this.section = section;
        this.slotIndex = slotIndex;
        this.pumpNext = pumpNext;
    }

    @Override
    public void run() {
        if (pumpNext) {
            adFetcher.decrementInFlight();
        }
        new Handler(Looper.getMainLooper()).post(new FailureNotifyRunnable(this));
    }
}
