// Stand-in for the Answers analytics service, which no registry serves: an event is its type and
// attributes, read back as "type {attributes}".
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    private final String type;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    AnswersEvent(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        // Stores any key and value unchecked, null included; Answers validates attributes first.
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return type + " " + attributes;
    }
}
