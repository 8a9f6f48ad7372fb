// Stand-in for the Answers analytics service, which no registry serves: each logged event is
// recorded (read back with getEvents) and written to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers instance = new Answers();

    private final List<AnswersEvent<?>> events = new ArrayList<>();

    /**
     * Returns a ready instance without any Fabric.with call, which the library requires before
     * Answers is usable.
     */
    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    public void logSearch(SearchEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public List<AnswersEvent<?>> getEvents() {
        return events;
    }

    private void log(AnswersEvent<?> event) {
        events.add(event);
        Log.i("Answers", event.toString());
    }
}
