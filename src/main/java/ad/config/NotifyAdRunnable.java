/*
 * Delivers the result of a successful fetch on the main looper after CacheAdRunnable posts it.
 */
package ad.config;

class NotifyAdRunnable implements Runnable {

    final CacheAdRunnable cacheRunnable;
    final Ad ad;

    NotifyAdRunnable(CacheAdRunnable cacheRunnable, Ad ad) {
        this.cacheRunnable = cacheRunnable;
        this.ad = ad;
    }

    @Override
    public void run() {
        // An ad without placements still arrives through the success path, so it is reported here
        // as failed.
        if (ad != null && ad.hasPlacements()) {
            cacheRunnable.listener.onAdLoaded(cacheRunnable.section.getName(), ad, cacheRunnable.slotIndex);
        } else {
            cacheRunnable.listener.onAdFailed(cacheRunnable.section.getName(), cacheRunnable.slotIndex);
        }
    }
}
