// Stand-in for Facebook Audience Network: initialising only sets a flag; no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private static volatile boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    /** There is no separate ads process, so the app's normal start-up always runs. */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
