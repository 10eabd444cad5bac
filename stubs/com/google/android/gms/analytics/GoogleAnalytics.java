// Stand-in for Google Analytics (Play services): hands out Trackers that send nothing over the network.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        // The tracking id is ignored.
        return new Tracker();
    }

    /** The real SDK reads the tracking id from this XML resource; the stand-in ignores it. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
