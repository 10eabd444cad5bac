/*
 * Shows the menu screen: it locks portrait, hides the action bar, sets up the shared DataHelper
 * and data, and adds a MenuScenarioFragment on a fresh start. SharedClass.support_billing survives
 * recreation through the saved state bundle. When has_close_action is set and nothing is pending,
 * leaving takes two back presses: the first shows a toast and arms back_press, and the second
 * finishes. A touch, onResume or any other key disarms it in between.
 */
package com.drabetia.phrasebook;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Locale;

public class MenuScenario extends ActivityClass {

    /**
     * True when onCreate restored the activity from a saved state.
     */
    boolean reload = false;
    /**
     * Armed by the first back press. Touches, onResume and any key that reaches the default
     * handling clear it, so both presses must come with no other interaction between them.
     */
    boolean back_press;

    @Override
    public void onResume(){
        super.onResume();
        back_press = false;
        SharedClass.appendLog("MenuScenario Resume");
    }

    @Override
    public void onPause(){
        super.onPause();

        SharedClass.appendLog("MenuScenario Pause ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        try {
            SharedClass.appendLog("From MenuScenario: Create");

            // Records the device locale once per process, before super.onCreate.
            if (! SharedClass.get_default_lang) {
                SharedClass.default_lang = Locale.getDefault().toString();
                SharedClass.default_country = Locale.getDefault().getCountry();
                SharedClass.get_default_lang = true;
            }

            super.onCreate(savedInstanceState);
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            reload = false;
            back_press = false;
            SharedClass.package_name = getPackageName();


            ActionBar actionBar =  getSupportActionBar();
            if (actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                actionBar.hide();
            }


            // An existing helper is reused as it is, and data initialisation runs on every create,
            // whether fresh or restored.
            if (SharedClass.helper == null){
                SharedClass.helper=new DataHelper(getApplicationContext());
            }


            SharedClass.dataInitialization(this);



            if (savedInstanceState == null){

                SharedClass.appendLog("From MenuScenario: NULL State");

                MenuScenarioFragment fragment = new MenuScenarioFragment();

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.main_fragment, fragment);
                transaction.commit();

            }
            else{
                reload = true;

                // Reads the value written by onSaveInstanceState, defaulting to false when the key
                // is absent.
                SharedClass.support_billing = savedInstanceState.getBoolean("support_billing", false);

                SharedClass.appendLog("From Scenario: load Bundle");
            }


            setContentView(R.layout.main);




            SharedClass.currentActivity = this;

            // An "update_map" extra is handed to checkUpdateInformation and then emptied.
            if (getIntent().getSerializableExtra("update_map") != null){
                @SuppressWarnings("unchecked")
                final HashMap<String, String> update_map = (HashMap<String, String>) getIntent().getSerializableExtra("update_map");

                SharedClass.checkUpdateInformation(this, update_map, false);
                update_map.clear();
            }
        }
        catch(Exception e){
            SharedClass.appendLog(e);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("support_billing", SharedClass.support_billing);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){

        // Any touch disarms a pending double-back exit.
        back_press = false;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        try{
            // The double-back exit applies only while nothing is pending and a close action is
            // set; otherwise back goes to the default handling.
            if(keyCode == KeyEvent.KEYCODE_BACK && ! SharedClass.pending && SharedClass.has_close_action) {

                if (! back_press){
                    back_press = true;

                    Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
                    return true;
                }
                else{
                    finish();
                }

            }
        }
        catch(Exception e){}

        // Every key event that reaches this point disarms the exit prompt, including the second
        // back press after it calls finish().
        back_press = false;
        return super.onKeyDown(keyCode, event);
    }

}
