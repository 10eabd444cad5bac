/*
 * Starts crash reporting, Audience Network ads, Facebook app events, Firebase and Flurry when the
 * process starts, and builds Google Analytics trackers lazily. Each SDK step except Crashlytics is
 * wrapped so that a failure is swallowed or logged and the later steps still run. In the Audience
 * Network ads process it returns before app events, Firebase and Flurry are started. getTracker is
 * synchronized and caches one Tracker per TrackerName in mTrackers, so repeated calls return the
 * same instance.
 */
package com.drabetia.phrasebook;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class PhrasebookApplication extends MultiDexApplication {

	public static int GENERAL_TRACKER = 0;
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}

	private static final String PROPERTY_ID = "UA-00000000-1";
	private static final String PROPERTY_ID_GLOBAL = "UA-00000000-2";
    
	/**
	 * Cache of built trackers, read and written only inside the synchronized getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();


	@Override
	public void onCreate() {

            super.onCreate();

            Fabric.with(this, new Crashlytics());

            try {
                if (! AudienceNetworkAds.isInitialized(this)){
                    AudienceNetworkAds.initialize(this);
                }

                AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

                // The ads process needs no further initialization
                if (AudienceNetworkAds.isInAdsProcess(this)){
                    return;
                }

                AppEventsLogger.activateApp(this);
            }
            catch(Exception e){
            }

            try {
                FirebaseApp.initializeApp(this);
            }
            catch(Exception e){
                SharedClass.appendLog(e);
            }


        try{
            // Initialize an Android application using your app key
            new FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .withCaptureUncaughtExceptions(true)
                    .build(this, getString(R.string.flurry_id));
        }
        catch(Exception e){

        }
		
	}
	
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t;

	      // APP_TRACKER and GLOBAL_TRACKER use the property id constants; ECOMMERCE_TRACKER is
	      // configured from R.xml.analytics.
	      if (trackerId == TrackerName.APP_TRACKER) {
	        t = analytics.newTracker(PROPERTY_ID);
	      }
	      else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	        t = analytics.newTracker(PROPERTY_ID_GLOBAL);
	      }
	      else {
		  t = analytics.newTracker(R.xml.analytics);
	      }
	      	      // Every new tracker gets the same settings: no advertising-id collection, no
	      	      // automatic activity tracking, exception reporting on, and a session timeout of
	      	      // 20 seconds.
	      	      t.enableAdvertisingIdCollection(false);
	      t.enableAutoActivityTracking(false);
              t.enableExceptionReporting(true);
	      t.setSessionTimeout(20);
	      mTrackers.put(trackerId, t);

	    }

	    return mTrackers.get(trackerId);
	}
}
