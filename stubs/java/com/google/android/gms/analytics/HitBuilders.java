/* Stand-in for the Google Analytics SDK's HitBuilders (not served by any registry here): builds the parameter map
   of a screen-view hit for Tracker.send(Map). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /** Returns the hit parameters: the hit type "&t" = "screenview". */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
