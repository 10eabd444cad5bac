/*
 * Displays a web page chosen by the "target" argument inside a WebView, with menu items for back,
 * forward and reload. onCreateView inflates the layout and keeps the view and WebView,
 * onActivityCreated picks the URL and loads it, and the options menu enables navigation items from
 * the WebView's history.
 */
package com.drabetia.phrasebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoFragment extends FragmentClass{
	WebView webview;
	
	/**
	 * Set in onCreate and cleared at the end of onActivityCreated, so the layout listener is
	 * registered only on the first onActivityCreated after each fragment creation.
	 */
	boolean create=false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		create=true;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String url=getActivity().getString(R.string.bravolol_link);
		// The fragment must be created with an arguments bundle; an unknown target value keeps the
		// default link and leaves the title unchanged.
		if(getArguments().getString("target")!=null){
			if(getArguments().getString("target").equals("facebook")) {
				url = SharedClass.fbPage;
				getActivity().setTitle("Facebook");
			}else if(getArguments().getString("target").equals("twitter")){
				url=SharedClass.twitPage;
				getActivity().setTitle("Twitter");
			}else if(getArguments().getString("target").equals("instagram")){
				url=SharedClass.instagram_page;
				getActivity().setTitle("Instagram");
			}
		}
		WebSettings settings = webview.getSettings();
        settings.setUserAgentString("silly_that_i_have_to_do_this");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes followed links load inside this WebView instead of
        // being handed to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        
        if(create){
        	// The listener removes itself on the first layout pass and does nothing else; removal
        	// errors are ignored.
        	parent_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
    			@SuppressWarnings("deprecation")
				@Override
    			public void onGlobalLayout(){
					try {
						parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}catch(Exception ex){
						
					}
    			}
    		});
        }
		create=false;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.info, container, false);

		// parent_view is the field used in onActivityCreated to register the layout listener, so
		// it must be set here first.
		parent_view=v;
		
		webview=(WebView)v.findViewById(R.id.web_content);
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.info, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
    
    @Override
    public void onPrepareOptionsMenu(Menu menu){
    	super.onPrepareOptionsMenu(menu);
    	// Each navigation item is enabled exactly when the WebView has history in that direction;
    	// without a WebView both are disabled.
    	if(webview!=null){
        	if(webview.canGoForward())
        		menu.findItem(R.id.goforward).setEnabled(true);
        	else
        		menu.findItem(R.id.goforward).setEnabled(false);
        	if(webview.canGoBack())
        		menu.findItem(R.id.goback).setEnabled(true);
        	else
        		menu.findItem(R.id.goback).setEnabled(false);
    	}else{
    		menu.findItem(R.id.goforward).setEnabled(false);
    		menu.findItem(R.id.goback).setEnabled(false);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	switch (item.getItemId()){
        case R.id.goback:
                webview.goBack();
	    	break;
	    case R.id.goforward:

			webview.goForward();

	    	break;
	    case R.id.reload:
	    	webview.reload();
	    	break;
	    case android.R.id.home: 
	    	getActivity().onBackPressed();
	    	break;
	    default:
            break;
        }
    	// Returns true for every item, including unknown ones, so selections are always reported
    	// as handled here.
    	return true;
    }
}
