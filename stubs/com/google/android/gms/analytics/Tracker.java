// Stand-in for a Google Analytics tracker (com.google.android.gms.analytics.Tracker):
// keeps the fields set on it and logs each hit it sends with them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final Map<String, String> fields = new TreeMap<>();

    Tracker(String trackerId) {
        fields.put("&tid", trackerId);
    }

    /** sets a field; null removes it */
    public void set(String key, String value) {
        Log.d("gms.Tracker", "set " + key + "=" + value);
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    /** sends a hit with the fields set */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(fields);
        sent.putAll(hit);
        Log.d("gms.Tracker", "send " + sent);
    }
}
