// Stand-in for the Google Analytics event hit builder (com.google.android.gms.analytics, named "c" by its callers).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class c {

    private final Map<String, String> fields = new HashMap<>();

    /** category */
    public c f(String category) {
        fields.put("&ec", category);
        return this;
    }

    /** action */
    public c e(String action) {
        fields.put("&ea", action);
        return this;
    }

    /** label */
    public c g(String label) {
        fields.put("&el", label);
        return this;
    }

    /** custom dimension */
    public c c(int index, String value) {
        fields.put("&cd" + index, value);
        return this;
    }

    /** custom metric */
    public c d(int index, float value) {
        fields.put("&cm" + index, String.valueOf(value));
        return this;
    }

    /** builds the hit */
    public Map<String, String> a() {
        return new HashMap<>(fields);
    }
}
