/*
 * Hosts InfoFragment in the main layout, forwarding the intent's "target" extra as the fragment's
 * argument, and sets up an action bar with an up button. Any exception during creation is logged
 * rather than thrown.
 */
package com.drabetia.phrasebook;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class Info extends DialogActivityClass{
	/**
	 * True when onCreate runs with a saved state bundle, i.e. the activity is being recreated
	 * rather than opened fresh.
	 */
	boolean reload=false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        try{
    		super.onCreate(savedInstanceState);
			reload=false;
			if(savedInstanceState == null) {
				SharedClass.appendLog("From Setting: NULL State");
			}else{
				reload=true;
				SharedClass.appendLog("From Setting: load Bundle");
			}
        	
        	setContentView(R.layout.main);
        	
    		// A new fragment replaces the container on every onCreate, including recreation, so
    		// the page is loaded again from the start.
    		Fragment fragment = new InfoFragment();
    		Bundle bundle=new Bundle();
    		// A missing "target" extra is stored as null, which makes the fragment open its
    		// default link.
    		bundle.putString("target", getIntent().getStringExtra("target"));
    		fragment.setArguments(bundle);
	   		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
	   		ft.replace(R.id.main_fragment, fragment);
			ft.commit();
			
			setActionBar();
            ActionBar actionbar = getSupportActionBar();
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);

			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
				findViewById(R.id.shading).setVisibility(View.VISIBLE);
			}
        
        }catch(Exception ex){
        	SharedClass.appendLog(ex);
        }
    }
	
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
