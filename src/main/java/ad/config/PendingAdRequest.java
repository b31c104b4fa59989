/*
 * Holds a request that requestAd deferred at the cache limit: the section name, listener and
 * params, but no slot index or pumpNext flag.
 */
package ad.config;

import java.util.Map;

public class PendingAdRequest {

    private AdLoadListener loader;
    private Map<String, String> params;
    private String section;

    public PendingAdRequest(String section, AdLoadListener loader, Map<String, String> params) {
        this.section = section;
        this.loader = loader;
        this.params = params;
    }

    public AdLoadListener getLoader() {
        return loader;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSection() {
        return section;
    }
}
