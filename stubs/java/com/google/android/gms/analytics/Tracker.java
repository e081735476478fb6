// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4, impl not served here):
// holds the parameters sent with every hit and hands each hit to its GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();
    /** Kept only as state: no advertising id exists on this side. */
    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** A tracker parameter, e.g. "&cid" (the client id) or "&tid". */
    public String get(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    public void set(String key, String value) {
        synchronized (params) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
    }

    /** The screen name ("&cd") of the hits that follow. */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all;
        synchronized (params) {
            all = new HashMap<>(params);
        }
        for (Map.Entry<String, String> e : hit.entrySet()) {
            if (e.getValue() != null) {
                all.put(e.getKey(), e.getValue());
            }
        }
        analytics.record(all);
    }
}
