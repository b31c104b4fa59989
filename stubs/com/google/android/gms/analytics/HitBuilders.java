// Stand-in for the Google Analytics hit builders (com.google.android.gms.analytics.HitBuilders):
// the event hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            fields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String value) {
            fields.put("&cd" + index, value);
            return this;
        }

        public EventBuilder setCustomMetric(int index, float value) {
            fields.put("&cm" + index, String.valueOf(value));
            return this;
        }

        /** builds the hit */
        public Map<String, String> build() {
            // The built hit lacks the &t=event field that Google Analytics' EventBuilder adds.
            return new HashMap<>(fields);
        }
    }
}
