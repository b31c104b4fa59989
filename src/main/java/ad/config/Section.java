package ad.config;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * A named ad section: its listener, the ads with placements cached for it, the requests deferred
 * by the cache limit, the campaign ids seen and the last sysInfo (null when none came).
 */
public class Section {

    private final String name;
    private AdLoadListener listener;
    private final LinkedList<Ad> cachedAds = new LinkedList<>();
    private final List<PendingAdRequest> pendingRequests = new LinkedList<>();
    private final List<Integer> campaignIds = new ArrayList<>();
    private JSONObject sysInfo;

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void addAd(Ad ad) {
        cachedAds.add(ad);
    }

    public int getCachedAdCount() {
        return cachedAds.size();
    }

    public List<PendingAdRequest> getPendingRequests() {
        return pendingRequests;
    }

    public List<Integer> getCampaignIds() {
        return campaignIds;
    }

    public void applySysInfo(JSONObject sysInfo) {
        this.sysInfo = sysInfo;
    }
}
