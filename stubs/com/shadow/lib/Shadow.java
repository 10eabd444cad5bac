// Stand-in for the com.shadow.lib promotion SDK: shows no web view and no banner.
package com.shadow.lib;

import android.app.Activity;

public class Shadow {

    private static final Shadow INSTANCE = new Shadow();

    public static Shadow sharedInstance() {
        return INSTANCE;
    }

    public void showWebView(Activity activity) {
    }

    public void showBanner(Activity activity) {
    }
}
