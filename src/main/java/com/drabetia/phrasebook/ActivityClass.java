/*
 * Applies the saved language before the framework's onCreate runs, so the activity's resources are
 * built in that language, then records the screen size classes and the display's pixel size for
 * subclasses. onPause raises the pause flag for background work to poll. setActionBar must follow
 * setContentView, because it looks up the toolbar and an optional floating button in the inflated
 * layout. showFAB and hideFAB do nothing when the layout has no such button.
 */
package com.drabetia.phrasebook;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Base of the full-screen activities. onCreate applies the preferred language (subclasses record
 * the device locale before calling it) and measures the screen.
 */
public class ActivityClass extends AppCompatActivity {

    boolean isLarge, isExtraLarge;
    /** Display size in pixels. */
    int screen_w, screen_h;
    /** Set in onPause; subclasses clear it themselves in onResume. Read by background threads. */
    volatile boolean pause = false;
    FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedClass.loadLangSetting(this);
        super.onCreate(savedInstanceState);

        isLarge = SharedClass.isLargeScreen(this);
        isExtraLarge = SharedClass.isExtraLargeScreen(this);

        DisplayMetrics metrics = new DisplayMetrics();
        // The size is read once, at creation, so a later rotation leaves screen_w and screen_h as
        // they were unless the activity is recreated.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_w = metrics.widthPixels;
        screen_h = metrics.heightPixels;
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
    }

    /** Uses the layout's toolbar as the action bar; call after setContentView. */
    public void setActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        View v = findViewById(R.id.fab);
        // The instanceof test also rules out null, so fab stays null when the layout has no
        // R.id.fab view, and showFAB/hideFAB allow for that.
        if (v instanceof FloatingActionButton) fab = (FloatingActionButton) v;
    }

    public void sendTrackerEvent(String category, String action, String label) {
        SharedClass.sendTrackerEvent(this, category, action, label);
    }

    public void slideInTransition() {
        SharedClass.slideInTransition(this);
    }

    public void showFAB() {
        if (fab != null) fab.show();
    }

    public void hideFAB() {
        if (fab != null) fab.hide();
    }
}
