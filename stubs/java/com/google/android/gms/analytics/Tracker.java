/* Stand-in for the Google Analytics SDK's Tracker (not served by any registry here): keeps the values set on it
   (e.g. the screen name "&cd") and records every sent hit, merged with those values, in a list a test can read. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {
    }

    /** Keeps a value (such as "&cd", the screen name) that is added to every later hit. */
    public void set(String key, String value) {
        values.put(key, value);
    }

    /** Records the hit, merged with the kept values (the hit's own entries win). */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        sentHits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(sentHits);
    }
}
