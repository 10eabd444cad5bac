// Stand-in for Google Analytics (Play services): settings are ignored; every hit sent is kept in sentHits for tests.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    /** Hits sent by any Tracker, oldest first (any thread). */
    public static final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<>();

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setSessionTimeout(long seconds) {
    }

    public void send(Map<String, String> params) {
        sentHits.add(new HashMap<>(params));
    }
}
