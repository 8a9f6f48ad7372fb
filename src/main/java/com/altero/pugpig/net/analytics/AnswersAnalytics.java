/*
 * Translates the app's analytics events and screen views into Crashlytics Answers events.
 * trackEvent maps each known event name to a login, purchase, search or custom event, reading
 * values from info under the KGAnalytics keys; names it does not know are dropped. trackScreen
 * reports only edition page views, as content views.
 */
package com.altero.pugpig.net.analytics;

import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SearchEvent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class AnswersAnalytics extends SimpleAnalytics {



    @Override
    public void trackEvent(String name, HashMap<String, Object> info) {
        // name must not be null, since switching on a null String throws. The login cases never
        // read info, but every other case calls info.get, so info must not be null there.
        switch (name)
        {
            case "Login":
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Service")
                        .putSuccess(true));
                break;

            case "LoginFailed":
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Service")
                        .putSuccess(false));
                break;

            case "SubscriptionPurchase":
            case "SingleIssuePurchase":
                // A purchase is logged only when this label is non-empty; it serves as both item
                // id and item name.
                String identifier = (String) info.get("KGAnalyticsContextLabel");
                if (!TextUtils.isEmpty(identifier)) {
                    PurchaseEvent purchaseEvent = new PurchaseEvent()
                            .putSuccess(true)
                            .putItemType(name.equals("SubscriptionPurchase") ? "Subscription" : "Issue")
                            .putItemId(identifier)
                            .putItemName(identifier);

                    // Log price if possible
                    if (info.containsKey("KGAnalyticsContextPrice")) {
                        try {
                            // The value must be a boxed Double, or the cast throws and the price
                            // is left out. valueOf keeps the price as written (9.99, not its
                            // binary expansion).
                            BigDecimal price = BigDecimal.valueOf((double) info.get("KGAnalyticsContextPrice"));
                            purchaseEvent.putItemPrice(price);
                        }
                        catch (Exception e) {
                            // Cover the case where the price isn't parseable
                        }
                    }

                    // Log currency type if possible
                    if (info.containsKey("KGAnalyticsContextCurrency")) {
                        try {
                            // Currency.getInstance takes an ISO 4217 code such as "GBP" and throws
                            // for an unknown code or a null value; either way the event is still
                            // logged, just without a currency.
                            Currency currency = Currency.getInstance((String) info.get("KGAnalyticsContextCurrency"));
                            purchaseEvent.putCurrency(currency);
                        }
                        catch (Exception e) {
                            // Covers the case where the currency isn't parseable
                        }
                    }

                    Answers.getInstance().logPurchase(purchaseEvent);
                }
                break;

            case "SearchPerformed":
                // A missing label is passed on as a null query.
                Answers.getInstance().logSearch(new SearchEvent().putQuery((String) info.get("KGAnalyticsContextLabel")));
                break;

            case "DownloadStarted":
                // The three download cases differ only in the event name; each records the edition
                // id under "Edition".
                Answers.getInstance().logCustom(new CustomEvent("DownloadStarted")
                        .putCustomAttribute("Edition", (String) info.get("KGAnalyticsContextEditionUuid")));
                break;

            case "DownloadCompleted":
                Answers.getInstance().logCustom(new CustomEvent("DownloadCompleted")
                        .putCustomAttribute("Edition", (String) info.get("KGAnalyticsContextEditionUuid")));
                break;

            case "DownloadFailed":
                Answers.getInstance().logCustom(new CustomEvent("DownloadFailed")
                        .putCustomAttribute("Edition", (String) info.get("KGAnalyticsContextEditionUuid")));
                break;
        }

    }

    /**
     * The section becomes the content type and the page name the content name; either is left out
     * when empty or missing.
     */
    @Override
    public void trackScreen(String name, HashMap<String, Object> info) {
        // Log a page view
        if (name.startsWith("/Edition/PageView")) {
            ContentViewEvent event = new ContentViewEvent()
                    .putContentId(croppedString(name, 100));

            String articleName = (String)info.get("KGAnalyticsContextPageName");
            if (!TextUtils.isEmpty(articleName)) {
                event.putContentName(articleName);
            }

            String section = (String)info.get("KGAnalyticsContextSection");
            if (!TextUtils.isEmpty(section)) {
                event.putContentType(section);
            }

            Answers.getInstance().logContentView(event);
        }
    }

    /**
     * Example: a 130-character name keeps its first 100 characters, and shorter input is returned
     * as is. Lengths count UTF-16 chars.
     */
    private String croppedString(String input, int maxLength) {
        return input.length() > maxLength ? input.substring(0, maxLength) : input;
    }
}
