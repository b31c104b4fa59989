/*
 * Keeps one Section per name and, for each section name, the ads stored for it in arrival order.
 * One lazily created instance serves the process, and its section and ad methods synchronize on
 * it.
 */
package ad.config;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Process-wide store of the sections and of every ad received for each, oldest first.
 */
public class AdStore {

    private static AdStore instance;

    private final Map<String, Section> sections = new HashMap<>();
    private final Map<String, LinkedList<Ad>> ads = new HashMap<>();

    public static AdStore getInstance() {
        if (instance == null) {
            instance = new AdStore();
        }
        return instance;
    }

    private AdStore() {
    }

    public synchronized Section getOrCreateSection(String name) {
        Section section = sections.get(name);
        if (section == null) {
            section = new Section(name);
            sections.put(name, section);
        }
        return section;
    }

    public synchronized void storeAd(Section section, Ad ad) {
        if (ad == null) {
            return;
        }
        // Ads are keyed by the section's name, so two Section objects with the same name share one
        // list.
        LinkedList<Ad> sectionAds = ads.get(section.getName());
        if (sectionAds == null) {
            sectionAds = new LinkedList<>();
            ads.put(section.getName(), sectionAds);
        }
        sectionAds.add(ad);
    }

    /**
     * Null until an ad has been stored for the section; the returned list is the stored one
     * itself.
     */
    public synchronized LinkedList<Ad> getAds(Section section) {
        return ads.get(section.getName());
    }
}
