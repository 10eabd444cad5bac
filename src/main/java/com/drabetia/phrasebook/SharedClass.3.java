package com.drabetia.phrasebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SharedClass {
	public static float sound_speed = 1f;
	public static int sound_speed_index = 2;
	public static int font_size_index = 1;

	public static boolean parent_control;
	public static boolean auto_play = true;
	public static boolean hide_row;
	public static boolean show_phonetic;
	public static boolean long_press;
	public static int like_app;
	public static boolean feedback_send;
	public static boolean rated;
	public static int tap_count;
	public static int max_scenario_click = 4;
	public static int share_col_count = 2;
	public static String twitPage;
	public static String twitAppPage;
	public static String fbPage;
	public static String fbAppPage;
	public static String instagram_page;
	public static float[] sound_speed_values = new float[]{-20f,-15f,0f,10f,20f};
    public static void setPreferredLanguageList(Context context,ArrayList<String> langs){

        // An empty list returns early and leaves the stored value untouched. Entries are joined
        // with "|".
        if(langs.size()==0){
            return;
        }
        String parseList = langs.get(0);
        for(int i=1; i< langs.size();i++){
            parseList+="|"+langs.get(i);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("preferred_lang_list", parseList);
        edit.commit();
    }
    public static ArrayList<String> getLearnLanguagelist(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String list = settings.getString("learn_lang_list", "");
        String[] updatedPrefer;
        // A missing or empty preference falls back to the bundled default list, not an empty
        // result.
        if(list==null || list.equals("")){
            //load default
             updatedPrefer = context.getResources().getStringArray(R.array.array_language);
        }else {
            //modify + extract
            updatedPrefer = list.split("\\|");
            // Stored lists under 21 entries get the missing languages appended. Lists under 14
            // entries use the _14 extra array instead of the _21 one. The result is not written
            // back, so this runs on every read until the list is saved again.
            if(updatedPrefer.length<21){
                //extra lang
                String[] extra_lang = context.getResources().getStringArray(R.array.array_language_extra_21);
                if(updatedPrefer.length<14){
                    extra_lang = context.getResources().getStringArray(R.array.array_language_extra_14);
                }
                for (String lang : extra_lang){
                    boolean isFound = false;
                    for (String origLang : updatedPrefer){
                        // The match ignores case, and a stored "es" counts as already holding
                        // "es_ES", so that entry is not added twice.
                        if(origLang.equalsIgnoreCase(lang) || origLang.equals("es") && lang.equals("es_ES")){
                            isFound = true;
                            break;
                        }
                    }
                    if(!isFound){
                        list+="|"+lang;
                    }
                }
                updatedPrefer = list.split("\\|");
            }
            // Bare "es" and "en" are rewritten to their region forms. The default array from
            // resources skips this mapping.
            for(int i=0;i< updatedPrefer.length;i++){
                if(updatedPrefer[i].equals("es")){
                    updatedPrefer[i] = "es_ES";
                }else if(updatedPrefer[i].equals("en")){
                    updatedPrefer[i] = "en_US";
                }

            }
        }

        appendLog("get list "+updatedPrefer.length);


        return new ArrayList<String>(Arrays.asList(updatedPrefer));
    }
    public static void setLearnLanguageList(Context context,ArrayList<String> langs){

        // An empty list returns early, so the previously stored list stays in place. Entries must
        // not contain "|" because the reader splits on it.
        if(langs.size()==0){
            return;
        }
        String parseList = langs.get(0);
        for(int i=1; i< langs.size();i++){
            parseList+="|"+langs.get(i);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("learn_lang_list", parseList);
        edit.commit();
    }

    public static void addClickedScenario(Context context,String id) {

        // Only the shared counter changes. It is persisted and later reported as the label in
        // tracker events.
        tap_count = tap_count+1;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("tap_count", tap_count);
        edit.commit();
    }
    public static void setMaxClickScenario(Context context,int max) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        // The key is read back elsewhere under this exact spelling, so the two must match.
        edit.putInt("max_scearnio", max);
        edit.commit();

        max_scenario_click = max;
    }
    public static void setLikeApp(Context context,int like) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("like_app", like);
        edit.commit();

        like_app = like;
    }

    public static void setFeedback(Context context,boolean isSend) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("feedback_send", isSend);
        edit.commit();

        feedback_send = isSend;
    }
    public static void setShowPhonetic(Context context,boolean show){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("show_phonetic", show);
        edit.commit();
        (new Thread(new MessageRunnable(context, "phonetic", ""+show, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }))).start();
        show_phonetic = show;
    }
    public static void setAutoPlay(Context context,boolean auto){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("auto_play", auto);
        edit.commit();
        auto_play = auto;
    }
    public static void setParentControl(Context context,boolean pc){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("parent_control", pc);
        edit.commit();
        (new Thread(new MessageRunnable(context, "parental", ""+pc, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }))).start();
        parent_control = pc;
    }
    public static void setRated(Context context,boolean rate) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("rated", rate);
        edit.commit();

        rated = rate;
    }
    public static void setSoundSpeedPreference(Context context, int speed){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("speed", speed);
        edit.commit();

        // The stored value is an index into sound_speed_values (0 to 4). The default index 2 maps
        // to 0f. An index outside that range throws here, after the commit has already happened.
        sound_speed_index = speed;
        sound_speed = sound_speed_values[sound_speed_index];
    }
    public static int getFontSizePreference(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        font_size_index = settings.getInt("font_size", 1);
        return font_size_index;
    }
    public static void setFontSizePreference(Context context, int speed){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("font_size", speed);
        edit.commit();

        font_size_index = speed;
    }
    public static void setHideRowPreference(Context context, boolean hide){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("hide_row", hide);
        // Hiding the row forces auto play on in the same commit, so both keys are persisted
        // together. Unhiding leaves auto play as it is.
        if(hide && !auto_play){
            edit.putBoolean("auto_play", true);
            auto_play = true;
        }
        edit.commit();
        hide_row = hide;
    }
    public static void setLongPressPreference(Context context, boolean longpress){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("long_press", longpress);
        edit.commit();
        long_press = longpress;
    }
	public static void clearBackStack(FragmentManager fm){
        for(int i=0;i<=fm.getBackStackEntryCount();i++){
            fm.popBackStackImmediate();
        }
    }
	
	public static boolean isLargeScreen(Activity context){
		if(context==null){
			return false;
		}
		DisplayMetrics met = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(met);
		
		try{
			// Large is decided by whether this layout resource inflates for the current
			// configuration. Any inflation failure counts as not large. A null activity returns
			// false.
			View tmpView = context.getLayoutInflater().inflate(R.layout.large, null);
			if(tmpView!=null){
				return true;
			}
		}catch(Exception ex){
		}
		
		return false;
	}
	public static boolean isExtraLargeScreen(Activity context){
		if(context==null){
			return false;
		}
		DisplayMetrics met = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(met);
		try{
			// This works the same way as isLargeScreen, but uses the large2 layout.
			View tmpView = context.getLayoutInflater().inflate(R.layout.large2, null);
			if(tmpView!=null){
				return true;
			}
		}catch(Exception ex){
		}
		
		return false;
	}
	
	/**
	 * A null context counts as not landscape.
	 */
	public static boolean isLandscape(Context context){
		if(context==null){
			return false;
		}
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			return true;
		}
		return false;
	}

	public static void openRateDialog(final Activity context){

		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setMessage(context.getResources().getString(R.string.rate_dialog_msg));

		bd.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				sendTrackerEvent(context,"Track rating","Don't like this app",""+tap_count);
				dialogInterface.dismiss();
				// Choosing "No" marks the app as disliked and flags feedback as sent before the
				// user decides in the feedback dialog.
				setLikeApp(context, -1);
				setFeedback(context, true);
				openFeedbackDialog(context);
			}
		});

		bd.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				sendTrackerEvent(context,"Track rating","Like this app",""+tap_count);
				dialogInterface.dismiss();
				setLikeApp(context, 1);
				// Choosing "Yes" resets rated to false. Only "Rate now" in the like dialog sets it
				// to true.
				setRated(context, false);
				openLikeDialog(context);
			}
		});

		bd.setNeutralButton(context.getResources().getString(R.string.not_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				sendTrackerEvent(context,"Track rating","No sure like this app or not",""+tap_count);
				dialogInterface.dismiss();
			}
		});


		bd.create().show();
	}

	public static void openLikeDialog(final Activity context){
		openLikeDialog(context, 0);
	}
	/**
	 * When close_conv is 1, either button also calls onBackPressed on the activity. Any other
	 * value, including the 0 used by the one-argument form, leaves the screen open.
	 */
	public static void openLikeDialog(final Activity context,final int close_conv){
		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setTitle(""+context.getString(R.string.rate_result));
		bd.setMessage(context.getResources().getString(R.string.like_dialog_msg));

		bd.setNegativeButton(context.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// The tracker label depends on whether the dialog was opened from Setting or from
				// elsewhere.
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","Tap later via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","Tap later in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
				if(close_conv ==1){
					context.onBackPressed();
				}
			}
		});

		bd.setPositiveButton(context.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","Go app store via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","Go app store in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
				setRated(context, true);
				routeToAppStore(context);
				if(close_conv ==1){
					context.onBackPressed();
				}
			}
		});

		bd.create().show();
	}
	public static void openFeedbackDialog(final Activity context){

		AlertDialog.Builder bd = new AlertDialog.Builder(context);
        bd.setTitle(R.string.feedback_dialog_title);
		bd.setMessage(context.getResources().getString(R.string.feedback_dialog_msg));

		bd.setNegativeButton(context.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","No feedback via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","No feedback in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
			}
		});

		bd.setPositiveButton(context.getResources().getString(R.string.send_feedback), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if(context instanceof Setting){
					sendTrackerEvent(context,"Track rating","Send feedback via Settings",""+tap_count);
				}else{
					sendTrackerEvent(context,"Track rating","Send feedback in Scenario",""+tap_count);
				}
				dialogInterface.dismiss();
				sendFeedback(context);
			}
		});

		bd.create().show();
	}
	
	
	
	public static Dialog openPromoteDialog(final Activity context){
		DisplayMetrics met = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(met);
		float dpR= context.getResources().getDisplayMetrics().density;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.center_dialog, null);


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(R.string.category_promote_title);
        alertDialogBuilder.setMessage(R.string.category_promote_msg);
        (view.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
        (view.findViewById(R.id.dialog_spacer)).setVisibility(View.GONE);
        (view.findViewById(R.id.dialog_msg)).setVisibility(View.GONE);
        int dp_20 = (int)(context.getResources().getDimension(R.dimen.content_margin));
        (view.findViewById(R.id.dialog_msg)).setPadding(0, 0, 0, dp_20);

        ViewGroup wrap = (ViewGroup)view.findViewById(R.id.wrapper_content);

        // The dialog is created before the buttons so that each listener can dismiss it. The
        // buttons go into wrapper_content of the custom view.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        Button btn = (Button) inflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.follow_instagram);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sendTrackerEvent(context, "Track social","Follow us on Instagram",""+tap_count);
                try{
                    if(isExist(context.getString(R.string.instagram_name), context)){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_page.replace("www.instagram.com/","www.instagram.com/_u/")));
                        intent.setPackage(context.getString(R.string.instagram_name));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_page));
                        context.startActivity(intent);
                    }
                }catch(Exception ex){
                }
            }
        });
        wrap.addView(btn);

		btn = (Button) inflater.inflate(R.layout.btn, null, false);
		btn.setText(R.string.follow_twitter);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(context,"Track social","Follow us on Twitter",""+tap_count);

                // The app URL is tried first. If that start throws, it falls through to the web
                // page. twitPage and twitAppPage must be set before the button is tapped.
                if(isExist(context.getString(R.string.twit_name),context)){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitAppPage));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }catch(Exception ex){
                        //no package
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitPage));
                context.startActivity(intent);

			}
		});

		wrap.addView(btn);

		btn = (Button) inflater.inflate(R.layout.btn, null, false);
		btn.setText(R.string.like_fb);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(context, "Track social","Fan us on Facebook",""+tap_count);
                    // This uses the same app-first, web-fallback order as Twitter. fbPage and
                    // fbAppPage must be set before the button is tapped.
                    if(isExist(context.getString(R.string.fb_package), context)){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbAppPage));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return;
                        }catch(Exception ex){
                            //no package
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPage));
                    context.startActivity(intent);

			}
		});

		wrap.addView(btn);


		btn = (Button) inflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                alertDialog.dismiss();
			}
		});

		wrap.addView(btn);


        alertDialog.show();
        return alertDialog;
	}


	public static void openCloseDialog(final Activity context){

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.center_dialog, null);

		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setView(view);
		(view.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
		(view.findViewById(R.id.dialog_spacer)).setVisibility(View.GONE);
		
		((TextView)view.findViewById(R.id.dialog_msg)).setText(R.string.exit_msg);
		
		bd.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		
		bd.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// "Yes" finishes the calling activity. "No" only closes the dialog.
				context.finish();
			}
		});
		bd.create().show();
	}

	public static HashMap<String,String> getShareList(Activity context,boolean is_include_copy){

		// This is a side effect: on a large screen the shared column count becomes 3. Nothing here
		// sets it back to 2.
		if(isLargeScreen(context)){
			share_col_count = 3;
		}
	  	 String[] list = context.getResources().getStringArray(R.array.sharing_array);
	  	 // HashMap does not keep the order of sharing_array. Values are a package name, or the key
	  	 // itself for entries that need no app.
	  	 HashMap<String, String> sharing_list = new HashMap<String, String>();

	  	 for(int i=0;i< list.length;i++){
			 //entries that need an installed app or system feature
	  		 if(list[i].equals("twitter")){
	  			 // Twitter and Weibo appear only when their app is installed.
	  			 if(isExist(context.getString(R.string.twit_name), context)){
	  				sharing_list.put(list[i], context.getString(R.string.twit_name));
	  			 }
			 }else if(list[i].equals("weibo")){
				 if(isExist(context.getString(R.string.weibo_name), context)){
					 sharing_list.put(list[i], context.getString(R.string.weibo_name));
				 }
	  		 }else if(list[i].equals("message")){

				 // Message appears only on devices with telephony where some activity accepts an
				 // smsto: intent. The first match's package is used.
				 if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
					 PackageManager pm = context.getPackageManager();
					 Uri uri = Uri.parse("smsto:" + "1234");
					 Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
					 sms.putExtra("sms_body", "test");
					 List<ResolveInfo> result=pm.queryIntentActivities(sms, 0);
					 if(result.size()>0){
						 sharing_list.put(list[i],result.get(0).activityInfo.packageName);
					 }
	  		 	}
			 }else if(list[i].equals("mail")){
				 Intent intent = new Intent(Intent.ACTION_SENDTO);
				 intent.setType("text/plain");
				 // setData clears the type set just before, so the query matches on the mailto:
				 // data alone.
				 intent.setData(Uri.parse("mailto:"));
				 List<ResolveInfo> result=context.getPackageManager().queryIntentActivities(intent, 0);
				 if(result.size()>0){
					 sharing_list.put(list[i],result.get(0).activityInfo.packageName);
				 }
			 }else if(list[i].equals("copy")){
				 // Copy is offered only when the caller asks for it. Every other entry is always
				 // included.
				 if(is_include_copy){
					 sharing_list.put(list[i], list[i]);
				 }
	  		 }else{
	  			sharing_list.put(list[i], list[i]);
	  		 }
	  	 }
	  	 
	  	 return sharing_list;
	}

	/**
	 * Any exception, not just a missing package, is reported as not installed.
	 */
	public static boolean isExist(String packagename,Context context){
		PackageManager pm = context.getPackageManager();
		try 
		{
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		}catch (Exception e) 
		{
			return false;  
		}
	}


	public static Drawable getRoundedBg(Bitmap bmp,float roundPixel,int color) {
		Drawable rDrawable = new StreamDrawable(bmp, roundPixel, color);
		return rDrawable;
	}



	public static int calculateInSampleSize(BitmapFactory.Options options,
                                            float reqWidth, float reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size stays 1 unless both sides exceed the requested size. The ratio is taken
        // on the shorter side. For example, for a 4000x3000 image requested at 1000x1000, the
        // height ratio of 3 rounds down to 2.
        if (height > reqHeight && width > reqWidth)
        {
            if (width > height)
            {
                inSampleSize = Math.round(height/reqHeight);
            }
            else
            {
                inSampleSize = Math.round(width / reqWidth);
            }
        }

        // round down to a power of two
        int powOf = (inSampleSize*-1);
        // x & -x equals x only when x is a power of two, so this check keeps powers of two and
        // rounds anything else down. For example 6 & -6 is 2, so 6 becomes 2^floor(log2 6) = 4. A
        // value of 1 passes unchanged.
        if( (powOf & inSampleSize) != inSampleSize){
            inSampleSize = (int) Math.pow(2, Math.floor(Math.log10(inSampleSize) / Math.log10(2)));
        }

        return inSampleSize;
    }
}
