/*
 * Declares the two calls every analytics service must implement: one for each named event and one
 * for each screen, each with extra values.
 */
package com.altero.pugpig.net.analytics;

import java.util.HashMap;

/**
 * An analytics service the app reports events and screens to.
 */
public abstract class SimpleAnalytics {

    public abstract void trackEvent(String name, HashMap<String, Object> info);

    public abstract void trackScreen(String name, HashMap<String, Object> info);
}
