// Stand-in for the attributes part of Answers' events (com.crashlytics.android.answers): Fabric
// Answers is not served on this registry. An event keeps its attributes for the log line.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    abstract String getEventType();

    @Override
    public String toString() {
        return getEventType() + attributes;
    }
}
