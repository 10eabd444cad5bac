/*
 * Hosts a LearnerFragment, passing the launching intent's extras to it as arguments on a fresh
 * start, and manages the shared SharedClass.biller for this screen. When the intent's "unlock"
 * extra is false (it defaults to true), a BillingController is created in onCreate and re-created
 * in onResume if it is missing. It is then cleared and nulled by whichever runs first: onPause
 * while finishing, onBackPressed, or onDestroy. clear_biller records an earlier release so
 * onDestroy does not repeat it. Back presses go to the fragment's handleClose first, and
 * purchase-dialog results become ad, purchase and tracking calls.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class Learner extends DialogActivityClass {

    /**
     * True when onCreate restored the activity from a saved state rather than starting fresh.
     */
    boolean reload = false;
    /**
     * Set once onPause or onBackPressed has already cleared and nulled the shared biller, so that
     * onDestroy skips its own release.
     */
    boolean clear_biller;

    @Override
    public void onResume(){
        super.onResume();

        // Only an explicit "unlock" value of false counts as locked, because the extra defaults to
        // true; a locked screen that comes back with no shared biller gets a new one.
        if (SharedClass.biller == null && ! getIntent().getBooleanExtra("unlock", true)){
            SharedClass.biller = new BillingController(this);
            SharedClass.biller.init(false,this);
            SharedClass.appendLog("recreate biller");
        }
        SharedClass.appendLog("Learner Resume");
    }

    @Override
    public void onPause(){
        super.onPause();

        if (SharedClass.biller != null){

            // A plain pause keeps billing alive; the controller is released only when the activity
            // is actually finishing, and clear() runs only when getBiller() returns a client.
            if (isFinishing() && ! getIntent().getBooleanExtra("unlock", true)){

                if (SharedClass.biller.getBiller() != null)
                    SharedClass.biller.clear();

                SharedClass.biller = null;

                clear_biller = true;
            }
        }

        SharedClass.appendLog("Learner Pause ");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        try {
            SharedClass.appendLog("From Learner: Create");

            // Records the device locale once per process, before super.onCreate runs.
            if (! SharedClass.get_default_lang) {
                SharedClass.default_lang = Locale.getDefault().toString();
                SharedClass.default_country = Locale.getDefault().getCountry();
                SharedClass.get_default_lang = true;
            }

            super.onCreate(savedInstanceState);

            reload = false;
            clear_biller = false;

            // A null state means a fresh launch, so a new fragment is added here. On recreation
            // the fragment manager restores the previous fragment, and adding another one would
            // duplicate it.
            if (savedInstanceState == null){

                SharedClass.appendLog("From Learner: NULL State "+SharedClass.pro);

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.remove("rewarded");
                // commit() writes synchronously, so the "rewarded" key is removed before the
                // fragment is created below.
                editor.commit();

                LearnerFragment fragment = new LearnerFragment();

                // Copies each extra with the same defaults this activity uses elsewhere. For
                // example, a missing id or category becomes -1 and a missing unlock becomes true.
                Bundle extras = new Bundle();
                extras.putString("name",getIntent().getStringExtra("name"));
                extras.putString("opened", getIntent().getStringExtra("opened"));
                extras.putInt("id", getIntent().getIntExtra("id",-1));
                extras.putInt("category", getIntent().getIntExtra("category",-1));
                extras.putString("filename", getIntent().getStringExtra("filename"));
                extras.putBoolean("search", getIntent().getBooleanExtra("search",false));
                extras.putBoolean("favourite", getIntent().getBooleanExtra("favourite",false));
                extras.putBoolean("unlock", getIntent().getBooleanExtra("unlock",true));
                extras.putBoolean("card", getIntent().getBooleanExtra("card",false));
                extras.putBoolean("suggest", getIntent().getBooleanExtra("suggest",false));
                fragment.setArguments(extras);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.main_fragment, fragment);
                transaction.commit();

            }
            else{
                // On recreation the shared data is rebuilt: a new DataHelper is created if none
                // exists, an existing one only gets upateStatus(), and then dataInitialization
                // runs.
                reload = true;

                if (SharedClass.helper == null){
                    SharedClass.helper=new DataHelper(getApplicationContext());
                }
                else
                    SharedClass.helper.upateStatus();


                SharedClass.dataInitialization(this);

                SharedClass.appendLog("From Learner: load Bundle "+SharedClass.pro);
            }


            // commit() above only schedules the transaction, so the layout holding
            // R.id.main_fragment is still inflated before the fragment is attached.
            setContentView(R.layout.main);

            setActionBar();

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.hide();

            if (getIntent().getBooleanExtra("favourite", false)){
                setTitle(R.string.fav);
            }
            else
                setTitle(getIntent().getStringExtra("name"));

            // Any leftover controller is cleared here. It is replaced below only when iap_type is
            // 1 or the content is locked; otherwise the cleared instance stays in
            // SharedClass.biller.
            if (SharedClass.biller != null){
                if (SharedClass.biller.getBiller() != null)
                    SharedClass.biller.clear();
            }

            SharedClass.currentActivity = this;

            // iap_type 1 creates a controller whatever the lock state. Otherwise a controller is
            // created only when the intent marks the content locked.
            if (SharedClass.iap_type == 1){

                SharedClass.biller = new BillingController(this);
                SharedClass.biller.init(false);
            }
            else if (! getIntent().getBooleanExtra("unlock", true)){
                SharedClass.biller = new BillingController(this);
                SharedClass.biller.init(false);
            }



            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                findViewById(R.id.shading).setVisibility(View.VISIBLE);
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
    public void onDestroy(){
        SharedClass.appendLog("Learner Destroy ");

        // The clear_biller check means a controller stored in SharedClass.biller after an earlier
        // release is not torn down by this later destroy.
        if (SharedClass.biller != null && ! clear_biller){
            if (! getIntent().getBooleanExtra("unlock", true)){

                if (SharedClass.biller.getBiller() != null)
                    SharedClass.biller.clear();
                SharedClass.biller = null;
            }

        }


        super.onDestroy();
    }

    @Override
    public void onBackPressed(){

        // When the fragment's handleClose() returns true it has consumed the back press, and
        // nothing else in this method runs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);

        if (fragment instanceof LearnerFragment && ((LearnerFragment) fragment).handleClose()){
            return;
        }

        // The screen is about to close, so a locked screen's controller is released now;
        // clear_biller then stops onDestroy from releasing it again.
        if (SharedClass.biller != null && ! getIntent().getBooleanExtra("unlock", true)){

            if (SharedClass.biller.getBiller() != null)
                SharedClass.biller.clear();
            SharedClass.biller = null;
            clear_biller = true;

        }


        // On large screens with a pending suggestion term, the term's id is returned to the caller
        // as the "suggestion" result before finishing.
        if (isLarge && (SharedClass.suggest_term != null)){
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putString("suggestion",SharedClass.suggest_term.getId());
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();

            slideOutTransition();

            return;
        }


        // Large screens finish directly and slide out only when slide is set. Other screens use
        // the default back handling.
        if (isLarge){
            finish();

            if (slide){
                slideOutTransition();
            }

            return;
        }


        super.onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode,resultCode, intent);
        SharedClass.appendLog("code "+requestCode);

        // Actions from the first purchase dialog: 1 shows an ad through the fragment's adsHandler,
        // 2 starts the all-languages purchase, and 3 buys only the current learning language. Each
        // action is tracked with the fragment's scenario before it runs.
        if (requestCode == SharedClass.PURCHASE_DIALOG){

            if (intent != null){
                LearnerFragment fragment = (LearnerFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);

                // When the fragment was declared in the layout XML, the result is ignored.
                if ((fragment != null) && fragment.isInLayout()){
                    return;
                }

                if (intent.getIntExtra("action",-1)==1){
                    sendTrackerEvent("Unlock scenario", "See ads", fragment.scenario);
                    SharedClass.showAds(fragment.adsHandler);
                }
                else if (intent.getIntExtra("action",-1)==2){
                    sendTrackerEvent("Unlock scenario", "Go upgrade for all languages", fragment.scenario);
                    SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
                }
                else if (intent.getIntExtra("action",-1)==3){
                    sendTrackerEvent("Unlock scenario", "Go upgrade for "+SharedClass.getLearnLanguageSetting(this), fragment.scenario);
                    SharedClass.purchase2(SharedClass.getLearnLanguageSetting(this));
                }
            }
        }
        else if (requestCode == SharedClass.PURCHASE_DIALOG2){

            if (intent != null){
                LearnerFragment fragment = (LearnerFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);

                if ((fragment != null) && fragment.isInLayout()){
                    return;
                }


                if (intent.getIntExtra("action",-1)==2){
                    sendTrackerEvent("Unlock scenario", "Go upgrade for all languages", fragment.scenario);
                    SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
                }
                else if (intent.getIntExtra("action",-1)==3){
                    sendTrackerEvent("Unlock scenario", "Go upgrade for "+SharedClass.getLearnLanguageSetting(this), fragment.scenario);
                    SharedClass.purchase2(SharedClass.getLearnLanguageSetting(this));
                }
                else{
                    if (!SharedClass.showAds2(fragment.adsHandler, this)){

                        fragment.setClickTerm(false);
                        onBackPressed();

                    }
                }

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        switch (requestCode) {
            case SharedClass.PERMISSION_RECORDER: {
                // Only the first result is read, so request 500 must ask for exactly one
                // permission, the one the recorder needs. A cancelled request has no result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LearnerFragment fragment = (LearnerFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);

                    if (fragment != null){
                        fragment.startRecorder();
                    }
                }
                else{
                    // On denial the recorder is not started; only a short notice appears over the
                    // top wrapper.
                    Snackbar.make(findViewById(R.id.top_wrapper),getString(R.string.record_deny),Snackbar.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Returns the top wrapper view, which is also the anchor for the permission snackbar.
     */
    public View getTopView(){
        return findViewById(R.id.top_wrapper);
    }

}
