package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {
	
	public static boolean isFullTracker = true;

	public static int default_session_timeout = 4000;
	public static int default_socket_timeout = 1000;
	public static int default_native_timeout = 5000;
	public static int default_native_line_limit = 4;
	public static int defaultNativeAdLimit = 100;
	public static int defaultCacheLifeTime = 180;
	
	public static int session_timeout = default_session_timeout;
	public static int socket_timeout = default_socket_timeout;

	public static void getConfiguration(Handler myHandler, Activity myActivity) {
		Message newMessage = new Message();
		Bundle newimage = new Bundle();

		SharedPreferences settings = PreferenceManager
		.getDefaultSharedPreferences(myActivity);

		// Check for network availability
		if (checkConnection(myActivity) == false) {

			newMessage.what = -2;
			try{
				String versionName = myActivity.getPackageManager().getPackageInfo(
								myActivity.getPackageName(), 0).versionName;
				
				SharedClass.sendTrackerEvent(myActivity, "Get configuration",
						"Internet connection is required to get configuration.", versionName, 1);
			}catch (Exception e) {
			}
			myHandler
			.sendMessage(newMessage);
			return;
		}

		try {
			String targetURL = myActivity.getString(R.string.ads_config_link);

			URL myurl = new URL(targetURL);
			if(SharedClass.testSoundLink(myActivity.getString(R.string.config_link))==200){
			}
			else if(!myActivity.getString(R.string.config_link).startsWith("https://")){
				targetURL = targetURL.replace("http://", "https://");
				myurl = new URL(targetURL);
			}
			
			if(SharedClass.testSoundLink(targetURL)!=200){
				if(myActivity.getString(R.string.config_link).contains("primary.example/")){
					targetURL = myActivity.getString(R.string.config_link).replace("primary.example/", "secondary.example/");
					myurl = new URL(targetURL);
				}
				else if(myActivity.getString(R.string.config_link).contains("secondary.example/")){
					targetURL = myActivity.getString(R.string.config_link).replace("secondary.example/", "primary.example/");
					myurl = new URL(targetURL);
				}
				
				if(SharedClass.testSoundLink(targetURL)==200){
				}
				else if(!targetURL.startsWith("https://")){
					targetURL = targetURL.replace("http://", "https://");
					myurl = new URL(targetURL);
				}
			}

			HttpURLConnection connection = null;
			// Create connection
			if (targetURL.startsWith("https://")) {
				connection = (HttpsURLConnection) myurl.openConnection();
			} else {
				connection = (HttpURLConnection) myurl.openConnection();
			}
			connection.setReadTimeout(SharedClass.session_timeout);
			connection.setConnectTimeout(SharedClass.socket_timeout);

			connection.setRequestMethod("GET");
			connection
			.addRequestProperty("User-Agent", "Mozilla/5.0 "
					+ System.getProperty("http.agent").substring(
							System.getProperty("http.agent").indexOf(
									"(")));

			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				BufferedReader bufRead = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();
				ArrayList<String> arrConfig = new ArrayList<String>();

				boolean isVerified = false;
				while ((inputLine = bufRead.readLine()) != null) {
					if (inputLine.startsWith("#")|| inputLine.trim().length() == 0) {
						continue;
					}
					SharedClass.appendLog(inputLine);

					if (inputLine.startsWith("verify=")) {
						if (inputLine.equals("verify="+ myActivity.getPackageName())) {
							isVerified = true;
						}
					} else {
						arrConfig.add(inputLine);
					}
				}

				HashMap<String, String> dHistory = new HashMap<String, String>();

				if (isVerified == true) {

					// We should remove the previous records
					SharedPreferences.Editor editor = settings.edit();
					editor.remove("config"); // clean up
					editor.remove("dictLink");
					editor.remove("twitPage");
					editor.remove("twitAppPage");
					editor.remove("fbPage");
					editor.remove("fbAppPage");
					editor.remove("homepage");
					editor.remove("share");
					editor.remove("policyLink");
					editor.remove("instagramPage");
					editor.remove("email");

					editor.remove("nativeAdRange");
					editor.remove("nativeAdLine");
					editor.remove("nextAdProvider");
					editor.remove("sessionTimeout");
					editor.remove("socketTimeout");
					editor.remove("nativeTimeout");

					editor.remove("isFullTracker");
					editor.remove("cacheDate");
					editor.remove("cacheLife");
					editor.remove("nativeAdLimit");
					
					editor.remove("videoAdLimit");
					editor.remove("newIAP");
					editor.remove("recordSendThreshold");

					editor.remove("ADMOB_NATIVE_ID");
					editor.remove("FACEBOOK_NATIVE_ID");
					editor.remove("FLURRY_NATIVE_ID");
					editor.remove("ADMOB_STANDARD_ID");
					editor.remove("ADMOB_INTERSTITIAL_ID");
					editor.remove("ADMOB_REWARDED_VIDEO_ID");
					editor.remove("MOPUB_NATIVE_ID");
					
					editor.commit();

					for (String value : arrConfig) {
						String paramName = value.substring(0,value.indexOf("="));
						String paramValue = value.substring(value.indexOf("=") + 1);

						if(value.startsWith("version=")){
							dHistory.put(paramName, paramValue);
						}
						else if(value.startsWith("minOS=")){
							dHistory.put(paramName, paramValue);
						}
						else if(value.startsWith("appUpdate=")){
							dHistory.put(paramName, paramValue);
						}
						else if(value.startsWith("appLink=")){
							dHistory.put(paramName, paramValue);
						}
						else if(value.startsWith("newAppUpdate=")){
							dHistory.put(paramName, paramValue);
						}
						else if(value.startsWith("newAppMessage=")){
							dHistory.put(paramName, paramValue);
						}
						else if(value.startsWith("verify=")){
							dHistory.put(paramName, paramValue);
						}
						else if(value.startsWith("nativeAdLine=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							else editorMachine.putInt(paramName, SharedClass.default_native_line_limit);
							editorMachine.commit();
						}
						else if(value.startsWith("sessionTimeout=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, (int)(Float.parseFloat(paramValue)*1000));
							else editorMachine.putInt(paramName, SharedClass.default_session_timeout);
							editorMachine.commit();
						}
						else if(value.startsWith("socketTimeout=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, (int)(Float.parseFloat(paramValue)*1000));
							else editorMachine.putInt(paramName, SharedClass.default_socket_timeout);
							editorMachine.commit();
						}
						else if(value.startsWith("nativeTimeout=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, (int)(Float.parseFloat(paramValue)*1000));
							else editorMachine.putInt(paramName, SharedClass.default_native_timeout);
							editorMachine.commit();
						}
						else if(value.startsWith("cacheLife=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							else editorMachine.putInt(paramName, SharedClass.defaultCacheLifeTime);
							editorMachine.commit();
						}
						else if(value.startsWith("nativeAdLimit=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							else editorMachine.putInt(paramName, SharedClass.defaultNativeAdLimit);
							editorMachine.commit();
						}
						else if(value.startsWith("videoAdLimit=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							editorMachine.commit();
						}
						else if(value.startsWith("newIAP=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							editorMachine.commit();
						}
						else if(value.startsWith("recordSendThreshold=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0)editorMachine.putInt(paramName, Integer.parseInt(paramValue));
							editorMachine.commit();
						}
						else if(value.startsWith("isFullTracker=")){
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							if(paramValue.length()>0){
								if(paramValue.equalsIgnoreCase("T"))editorMachine.putBoolean(paramName, true);
								else editorMachine.putBoolean(paramName, false);
							}
							else editorMachine.putBoolean(paramName, true);
							editorMachine.commit();
						}
						else {
							SharedClass.appendLog(paramName+" "+paramValue);
							SharedPreferences.Editor editorMachine = settings.edit();
							editorMachine.putString(paramName, paramValue);
							editorMachine.commit();
						}

					}
				}

				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("config", true); // Set the configuration
				editor.commit();

				newMessage.obj = dHistory;
				newMessage.what = 0;

			} else {
				newMessage.what = -2;
			}
		} catch (Exception e) {
			SharedClass.appendLog(e);
			newMessage.what = -3;
			try{
				String versionName = myActivity.getPackageManager().getPackageInfo(
								myActivity.getPackageName(), 0).versionName;
				
				SharedClass.sendTrackerEvent(myActivity, "Get configuration", 
						"Unable to get the configuration", versionName, 1);
			}catch (Exception e2) {
			}
			
		}
		
		if(newMessage.what == -2)
		{
			try{
				String versionName = myActivity.getPackageManager().getPackageInfo(
								myActivity.getPackageName(), 0).versionName;
				
				SharedClass.sendTrackerEvent(myActivity, "Get configuration",
						"Internet connection is required to get configuration.", versionName, 1);
			}catch (Exception e) {
			}
		}
		else if(newMessage.what == 0) {
			try{
				if(SharedClass.isFullTracker)
				{
					String versionName = myActivity.getPackageManager().getPackageInfo(
									myActivity.getPackageName(), 0).versionName;
					
					SharedClass.sendTrackerEvent(myActivity, "Get configuration", 
							"Get configuration successfully", versionName, 1);
				}
			}catch (Exception e) {
			}
		}
		getAdsConfiguration(myActivity);
		loadConfig(myActivity);
		
		
		newMessage.setData(newimage);
		myHandler
		.sendMessage(newMessage);
	}
	public static String getLocation(Context ctx) {
		String res= Locale.getDefault().getCountry();
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() <= 3 && simCountry.length() > 0 ) { // SIM country code is available 
				res = simCountry.toUpperCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() <= 3 && networkCountry.length() > 0) {
					res = networkCountry.toUpperCase(Locale.US); // network country code is available 
				}
			}
		}
		catch (Exception e) {e.printStackTrace();}
		return res;
	}
    
    public static int getAdsConfiguration(Activity myActivity){
    	 
        try {
            String origURL = myActivity.getString(R.string.ads_config_link);
            String target =  "?device_type=android&app_bundle=" + myActivity.getPackageName() + "&size=3&country_code="+SharedClass.getLocation(myActivity);
        	if(isLargeScreen(myActivity)==true)target = target+ "&tablet=true";
        	else target = target+ "&tablet=false";
            String targetURL = origURL + target;
            String checkURL = myActivity.getString(R.string.ads_config_link) + target+"&log=false";
            if(testSoundLink(checkURL)==200){
            }
            else if(!myActivity.getString(R.string.ads_config_link).startsWith("https://")){
                targetURL = myActivity.getString(R.string.ads_config_link).replace("http://", "https://") + target;
            }
            
            if(SharedClass.testSoundLink(targetURL)!=200){
                if(myActivity.getString(R.string.ads_config_link).contains("primary.example/")){
                	targetURL = myActivity.getString(R.string.ads_config_link).replace("primary.example/", "secondary.example/");
                }
                else if(myActivity.getString(R.string.ads_config_link).contains("secondary.example/")){
                	targetURL = myActivity.getString(R.string.ads_config_link).replace("secondary.example/", "primary.example/");
                }
                
                if(SharedClass.testSoundLink(targetURL)==200){
                }
               else if(!targetURL.startsWith("https://")){
                	targetURL = targetURL.replace("http://", "https://");
                }
            }
        	
        	URL url = new URL(targetURL);
            
        	HttpURLConnection connection = null; 
            // Create connection
        	if(targetURL.startsWith("https://")) {
        		connection = (HttpsURLConnection) url.openConnection();	
        	}
        	else {
        		connection = (HttpURLConnection) url.openConnection();
        	}
            connection.setReadTimeout(SharedClass.session_timeout);
            connection.setConnectTimeout(SharedClass.socket_timeout);

            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            
            int responseCode = connection.getResponseCode();
    		SharedClass.appendLog(targetURL +" "+responseCode);

           if (responseCode == 200){
        	   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(myActivity);

            	SharedPreferences.Editor editor = settings.edit();
            	editor.remove("NATIVE_AD_RANGE"); //clean up
            	editor.remove("NEXT_AD_PROVIDER"); 
            	editor.commit();
            
            BufferedReader bufRead = new BufferedReader(new InputStreamReader(connection.getInputStream()));
               
            ArrayList<String> arrAdsConfig = new ArrayList<String>();
            
            String value;
            boolean isVerified = false;
            while((value = bufRead.readLine())!= null){
            	if(value.startsWith("#") || value.trim().length()==0)continue;
                SharedClass.appendLog(value);
                
           	 	if(value.startsWith("VERIFY=")){
           		 	if(value.equals("VERIFY=" + myActivity.getPackageName())){
           		 		isVerified = true;
                   }
           	 	}
           	 	else {
           	 		arrAdsConfig.add(value);
           	 	}            
            }
            if( isVerified == true){
                for (String v:arrAdsConfig ){
                    String paramName = v.substring(0, v.indexOf("="));
                    String paramValue = v.substring(v.indexOf("=") + 1);
                    SharedClass.appendLog(paramName+" "+paramValue);
                    if(v.startsWith("NATIVE_AD_RANGE=")){
                    String machine = settings.getString("NATIVE_AD_RANGE", "");
                    editor = settings.edit();
                    editor.putString("NATIVE_AD_RANGE", paramValue);
                    editor.commit();
                   }
                    else if(v.startsWith("NEXT_AD_PROVIDER=")){
                         String machine = settings.getString("NEXT_AD_PROVIDER", "");
                         editor = settings.edit();
                         editor.putString("NEXT_AD_PROVIDER", paramValue);
                         editor.commit();
                    }
                    
                 }
               	bufRead.close();
                connection.getInputStream().close();
               	connection.disconnect();
               	return 0;
               
            }
            else {
               	bufRead.close();
            	connection.getInputStream().close();
               	connection.disconnect();
               	return -1;
            }
                
        	   
           }
        } catch(Exception e) {
       	}

        return -1;
    }
	public static void sendTrackerEvent(Activity myActivity, String category, String action, String label)
	{
		Tracker mTracker = ((PhrasebookApplication) myActivity.getApplication()).getTracker(
				PhrasebookApplication.TrackerName.APP_TRACKER);
		SharedClass.sendTrackerEvent(mTracker,category, action, label);
		SharedClass.appendLog(myActivity.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label);
	}
	public static void sendTrackerEvent(Tracker mTracker, String category, String action, String label)
	{
		if(mTracker == null)return ;		
		try{
			mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
			SharedClass.appendLog("sent tracker "+category+"|"+action+"|"+label);
		}catch (Exception e) {
		}	
		
	}
	public static void sendTrackerEvent(Activity myActivity, String category, String action, String label, long value)
	{
		Tracker mTracker = ((PhrasebookApplication) myActivity.getApplication()).getTracker(
				PhrasebookApplication.TrackerName.APP_TRACKER);
		SharedClass.sendTrackerEvent(mTracker,category, action, label, value);
		SharedClass.appendLog(myActivity.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label+"|"+value);
	}
	public static void sendTrackerEvent(Tracker mTracker, String category, String action, String label, long value)
	{
		if(mTracker == null)return ;		
		try{
			mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
			SharedClass.appendLog("sent tracker "+category+"|"+action+"|"+label+"|"+value);
		}catch (Exception e) {
		}		
	}
    public static void slideInTransition(Context context){
    	slideInTransition(context, false);
    }
    public static void slideOutTransition(Context context){
    	slideOutTransition(context, false);
    }
    public static void slideInTransition(Context context, boolean isTopBottom){
    	if(isTopBottom==true)((Activity) context).overridePendingTransition(R.anim.page_slide_in_top, R.anim.page_fade_back);
    	else ((Activity) context).overridePendingTransition(R.anim.page_slide_in_left, R.anim.page_fade_back);
    }
    public static void slideOutTransition(Context context, boolean isTopBottom){
    	if(isTopBottom==true)((Activity) context).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_bottom);
    	else ((Activity) context).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_right);
    }

}
