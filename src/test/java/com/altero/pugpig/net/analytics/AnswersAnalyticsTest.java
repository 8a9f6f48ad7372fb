/*
 * Checks how AnswersAnalytics turns app event and screen names, with their info maps, into Answers
 * events. Each test reads back the event list kept by the shared Answers instance and compares its
 * toString with an expected string. It also checks that KGAnalyticsManager passes one tracked
 * event on to every analytics service added to it.
 */
package com.altero.pugpig.net.analytics;

import static org.junit.Assert.assertEquals;

import com.crashlytics.android.answers.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AnswersAnalyticsTest {

    private final AnswersAnalytics analytics = new AnswersAnalytics();
    /**
     * This list belongs to a process-wide instance and outlives each test, so setUp empties it
     * before every test to keep earlier events out of the assertions.
     */
    private final List<AnswersEvent<?>> logged = Answers.getInstance().getEvents();

    @Before
    public void setUp() {
        logged.clear();
    }

    /**
     * Builds a map from alternating key and value arguments, so info("a", 1) gives {a=1}. An odd
     * argument count makes pairs[i + 1] throw, and a key that is not a String fails the cast.
     */
    static HashMap<String, Object> info(Object... pairs) {
        HashMap<String, Object> info = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) info.put((String) pairs[i], pairs[i + 1]);
        return info;
    }

    @Test
    public void eventsMapOntoAnswers() {
        analytics.trackEvent("Login", info());
        analytics.trackEvent("LoginFailed", info());
        analytics.trackEvent("SubscriptionPurchase", info("KGAnalyticsContextLabel", "sub-annual",
                "KGAnalyticsContextPrice", 9.99, "KGAnalyticsContextCurrency", "GBP"));
        analytics.trackEvent("SearchPerformed", info("KGAnalyticsContextLabel", "cats"));
        for (String name : new String[] {"DownloadStarted", "DownloadCompleted", "DownloadFailed"})
            analytics.trackEvent(name, info("KGAnalyticsContextEditionUuid", "e1"));
        // Login and LoginFailed both become Login, told apart only by success. The purchase label
        // fills both itemId and itemName, and the double price comes through as 9.99.
        assertEquals("[Login {method=Service, success=true}, Login {method=Service, success=false}, "
                + "Purchase {success=true, itemType=Subscription, itemId=sub-annual, itemName=sub-annual, itemPrice="
                + "9.99, currency=GBP}, Search {query=cats}, DownloadStarted {Edition=e1}, "
                + "DownloadCompleted {Edition=e1}, DownloadFailed {Edition=e1}]", logged.toString());
    }

    @Test
    public void faultyAndUnknownEvents() {
        // The price is a String and the currency code is not a real one, so the expected Purchase
        // below carries neither itemPrice nor currency, yet it is still logged.
        analytics.trackEvent("SingleIssuePurchase", info("KGAnalyticsContextLabel", "i-1",
                "KGAnalyticsContextPrice", "1.99", "KGAnalyticsContextCurrency", "XXQ"));
        // A subscription purchase with no label and an unknown event name add nothing: the
        // expected list holds only the single-issue purchase.
        analytics.trackEvent("SubscriptionPurchase", info("KGAnalyticsContextPrice", 9.99));
        analytics.trackEvent("Unknown", info());
        // every added service gets a share
        List<String> seen = new ArrayList<>();
        KGAnalyticsManager manager = KGAnalyticsManager.sharedInstance();
        // Two services are registered, so the one share call below must reach each of them and
        // give exactly two identical entries.
        for (int i = 0; i < 2; i++)
            manager.addAnalytics(new SimpleAnalytics() {
                public void trackEvent(String name, HashMap<String, Object> info) {
                    seen.add(name + " " + info);
                }
                public void trackScreen(String name, HashMap<String, Object> info) {}
            });
        // The whole string is passed as the label, which is why the map prints as "p1, p2" inside
        // braces.
        manager.trackWishlistShare("p1, p2");
        assertEquals("[Purchase {success=true, itemType=Issue, itemId=i-1, itemName=i-1}]", logged.toString());
        assertEquals(Collections.nCopies(2, "WishlistShare {KGAnalyticsContextLabel=p1, p2}"), seen);
    }

    @Test
    public void pageViewsAreLogged() {
        // The prefix is 18 characters and 132 more are added, making 150, and the expected
        // contentId keeps only the first 100 of them. The section value becomes contentType.
        String name = "/Edition/PageView/" + "x".repeat(132);
        analytics.trackScreen(name, info("KGAnalyticsContextPageName", "Cover", "KGAnalyticsContextSection", "News"));
        // An empty page name leaves contentName out, and a path that is not a page view
        // ("/Library") logs nothing at all.
        analytics.trackScreen("/Edition/PageView/2", info("KGAnalyticsContextPageName", ""));
        analytics.trackScreen("/Library", info("KGAnalyticsContextPageName", "Cover"));
        assertEquals("[ContentView {contentId=" + name.substring(0, 100) + ", contentName=Cover, contentType=News}, "
                + "ContentView {contentId=/Edition/PageView/2}]", logged.toString());
    }
}
