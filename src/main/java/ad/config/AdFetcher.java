/*
 * Requests ads per section through ApiClient, stores them in AdStore and keeps a count of
 * in-flight requests to enforce the configured cache limit. requestAd either queues a
 * PendingAdRequest on the section when the limit is reached, or calls fetchAndCacheAd with a
 * CacheAdRunnable for success and a FailureRunnable for failure. Those runnables lower the count
 * for pumpNext requests and post the listener callbacks to the main looper.
 */
package ad.config;

import java.util.Map;

import org.json.JSONObject;

import sdk.ads.android.logging.Logger;
import sdk.ads.android.logging.LoggerFactory;

public class AdFetcher {

    private static AdFetcher instance;
    private static final Logger logger = LoggerFactory.getLogger(AdFetcher.class.getName());

    /**
     * The ApiClient instance is captured once, when this singleton is constructed.
     */
    ApiClient requestManager = ApiClient.getInstance();
    /**
     * Raised for pumpNext requests, and lowered by their success and failure callbacks.
     */
    private Integer inFlightCount = 0;

    public static AdFetcher getInstance() {
        if (instance == null) {
            instance = new AdFetcher();
        }
        return instance;
    }

    private AdFetcher() {
    }

    /**
     * Called by CacheAdRunnable and FailureRunnable only for pumpNext requests, so it pairs with
     * the increment in requestAd.
     */
    public void decrementInFlight() {
        inFlightCount--;
    }

    public void fetchAndCacheAd(Section section, Map<String, String> params, Runnable successCallback, Runnable failureCallback) {
        try {
            // The handler applies sysInfo and stores the ad before it checks for an error, so a
            // response is stored even when it then takes the failure path.
            requestManager.fetchAd(section, params, (Ad ad, JSONObject sysInfo, Exception error) -> {
                try {
                    section.applySysInfo(sysInfo);
                    AdStore.getInstance().storeAd(section, ad);
                    int viewableDelay = 0;
                    int viewableRatio = 0;
                    try {
                        // A null sysInfo, or a missing or non-integer viewableDelay or
                        // viewableRatio, lands in this catch, which marks the ad invalid.
                        viewableDelay = sysInfo.getInt("viewableDelay");
                        viewableRatio = sysInfo.getInt("viewableRatio");
                    } catch (Exception ex) {
                        logger.warn("Error - Invalid sysInfo from server with section: " + section.getName() + ". Please contact a representative at sdksupport@adsdk.example.");
                        if (ad != null) {
                            ad.setValid(false);
                        }
                        failureCallback.run();
                        return;
                    }

                    if (error != null) {
                        logger.warn("fetchAndCacheAdForSection ERROR: " + error.getMessage());
                        failureCallback.run();
                    } else {
                        // The ad is accepted when either value is nonzero and within its bound.
                        // For example, a delay of 0 with a ratio of 50 passes on the ratio, while
                        // both at 0 fails.
                        if ((viewableDelay != 0 && viewableDelay <= 100000) || (viewableRatio != 0 && viewableRatio <= 100)) {
                            if (ad != null) {
                                if (ad.getJson().has("adCampaignID")) {
                                    int campaignId = ad.getJson().getInt("adCampaignID");
                                    section.getCampaignIds().add(campaignId);
                                }

                                // An ad without placements is not added to the section but still
                                // takes the success path, and NotifyAdRunnable then reports it as
                                // failed.
                                if (ad.hasPlacements()) {
                                    section.addAd(ad);
                                }
                                ad.setSection(section.getName());
                                successCallback.run();
                            } else {
                                logger.warn("Ad request was successful but no placements exist in section: " + section.getName() + ". Please contact a representative at sdksupport@adsdk.example.");
                                failureCallback.run();
                            }
                        } else {
                            failureCallback.run();
                        }
                    }
                } catch (Exception ex) {
                    logger.warn("fetchAndCacheAdForSection: " + ex.getMessage());
                    failureCallback.run();
                }
            });
        } catch (Exception ex) {
            logger.warn("fetchAndCacheAdForSection: " + ex.getMessage());
            failureCallback.run();
        }
    }

    public void incrementInFlight() {
        inFlightCount++;
    }

    public void requestAd(String sectionName, Integer slotIndex, AdLoadListener adLoadListener, Map<String, String> params, boolean pumpNext) {
        Section section = AdStore.getInstance().getOrCreateSection(sectionName);
        section.setListener(adLoadListener);
        int adCacheLimit = AdConfig.getInstance().getAdCacheLimit();

        // A limit of 0 or less disables queueing. With a limit of 3 and either 3 cached ads or 3
        // requests in flight, the request is parked on the section and no fetch starts; the slot
        // index is not kept.
        if (adCacheLimit > 0 && (section.getCachedAdCount() >= adCacheLimit || inFlightCount >= adCacheLimit)) {
            PendingAdRequest pendingRequest = new PendingAdRequest(sectionName, adLoadListener, params);
            section.getPendingRequests().add(pendingRequest);
            return;
        }

        // Only pumpNext requests are counted, which matches the decrements in the two runnables.
        if (pumpNext) {
            incrementInFlight();
        }

        fetchAndCacheAd(section, params, new CacheAdRunnable(this, section, slotIndex, adLoadListener, pumpNext), new FailureRunnable(this, adLoadListener, section, slotIndex, pumpNext));
    }

    public void requestAdForSection(String sectionName, AdLoadListener adLoadListener, Map<String, String> params, boolean pumpNext) {
        // Passes a null slot index, which reaches the listener unchanged.
        requestAd(sectionName, null, adLoadListener, params, pumpNext);
    }
}
