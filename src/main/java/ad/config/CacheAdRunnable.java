package ad.config;

import android.os.Handler;
import android.os.Looper;

/**
 * Success path: lowers the in-flight count of a pumpNext request, tags the newest stored ad with
 * the slot, and notifies on the main looper.
 */
class CacheAdRunnable implements Runnable {

    final AdFetcher adFetcher;
    final Section section;
    final Integer slotIndex;
    final AdLoadListener listener;
    final boolean pumpNext;

    CacheAdRunnable(AdFetcher adFetcher, Section section, Integer slotIndex, AdLoadListener listener, boolean pumpNext) {
        this.adFetcher = adFetcher;
        this.section = section;
        this.slotIndex = slotIndex;
        this.listener = listener;
        this.pumpNext = pumpNext;
    }

    @Override
    public void run() {
        if (pumpNext) {
            adFetcher.decrementInFlight();
        }
        // This is the section's most recent ad. It is this response's ad unless another response
        // for the section was stored after it.
        Ad ad = AdStore.getInstance().getAds(section).getLast();
        ad.setSlotIndex(slotIndex);
        new Handler(Looper.getMainLooper()).post(new NotifyAdRunnable(this, ad));
    }
}
