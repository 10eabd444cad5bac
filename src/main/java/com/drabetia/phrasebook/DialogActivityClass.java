/*
 * Routes android.R.id.home to onBackPressed and marks the item as handled; every other menu item
 * goes to the default handling. slideOutTransition delegates to SharedClass.
 */
package com.drabetia.phrasebook;

import android.view.MenuItem;

/**
 * Base of the activities that open over another screen (Learner, Info, InAppDialog2). The up
 * button acts as back.
 */
public class DialogActivityClass extends ActivityClass {

    /** Whether leaving plays the slide-out transition. */
    boolean slide = true;

    public void slideOutTransition() {
        SharedClass.slideOutTransition(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
