/*
 * Fans app events out to every analytics service added to one eagerly created shared instance,
 * calling the services in the order they were added.
 */
package com.altero.pugpig.net.analytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes app events on to every added analytics service.
 */
public class KGAnalyticsManager {

    private static final KGAnalyticsManager instance = new KGAnalyticsManager();

    /**
     * The services in the order they were added; with none added, tracking does nothing.
     */
    private final ArrayList<SimpleAnalytics> analytics = new ArrayList<>();

    public static KGAnalyticsManager sharedInstance() {
        return instance;
    }

    public void addAnalytics(SimpleAnalytics service) {
        analytics.add(service);
    }

    public void trackWishlistShare(String summary) {
        HashMap<String, Object> info = new HashMap<>();
        // The same map instance goes to every service.
        info.put("KGAnalyticsContextLabel", summary);
        for (SimpleAnalytics service : analytics) {
            service.trackEvent("WishlistShare", info);
        }
    }
}
